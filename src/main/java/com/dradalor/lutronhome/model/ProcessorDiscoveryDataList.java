/*
 * Rejects an entry whose MAC and IP addresses both match one already in the list, returning false;
 * otherwise it appends normally.
 */
package com.dradalor.lutronhome.model;

import java.util.ArrayList;

public class ProcessorDiscoveryDataList extends ArrayList<ProcessorDiscoveryData> {
	private static final long serialVersionUID = -3395951251771935138L;

	@Override
	public boolean add(ProcessorDiscoveryData object) {
		for (ProcessorDiscoveryData proc : this) {
			if ((proc.getMacAddress().compareTo(object.getMacAddress()) == 0) &&
					(proc.getIpAddress().compareTo(object.getIpAddress()) == 0))
				return false;
		}

		return super.add(object);
	}
}
