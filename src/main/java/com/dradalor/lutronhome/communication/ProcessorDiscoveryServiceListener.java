/*
 * Feeds jmDNS service events into a ProcessorDiscovery. Each added service triggers a resolution
 * request. Each resolved service is parsed and kept in the discovery's list only if its product
 * family is CCT, ignoring case.
 */
package com.dradalor.lutronhome.communication;

import com.dradalor.lutronhome.model.ProcessorDiscoveryData;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

/*
 * discovers repeaters and processors
 */
class ProcessorDiscoveryServiceListener implements ServiceListener {
    final ProcessorDiscovery processorDiscovery;
    ProcessorDiscoveryServiceListener (final ProcessorDiscovery processorDiscovery) {
        this.processorDiscovery = processorDiscovery;
    }

    @Override
    public void serviceResolved(final ServiceEvent ev) {
        final ProcessorDiscoveryData discoveredProc = processorDiscovery.parseCCTResponse(ev);
        if (discoveredProc.getProductFamily().equalsIgnoreCase("CCT")) {
            processorDiscovery.mDiscoveredProcList.add(discoveredProc);
        }
    }

    @Override
    public void serviceRemoved(final ServiceEvent ev) {}

    @Override
    public void serviceAdded(final ServiceEvent event) {
        // Ask for resolution; the result arrives in serviceResolved
        processorDiscovery.mJmdns.requestServiceInfo(event.getType(),event.getName(),1);
    }
}
