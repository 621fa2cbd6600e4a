/*
 * Before a discovered processor is added, compares its network settings with the phone's Wi-Fi
 * DHCP settings; also fetches a processor's GUID and serial number over telnet. verifySystemToAdd
 * reads the phone's netmask, gateway and DNS values into fields. If they match, or the processor
 * reports no gateway, it starts CheckSerialWhileAddingTask straight away; otherwise it asks the
 * user whether to fix the settings. A fix runs DetectAndFixNetworkSettingsTask, which multicasts a
 * command holding only the differing settings, collects the reply and, on success, sends a reset.
 * fetchProcInfoDirectly blocks on a shared lock until systemInfoUpdateReceived stores a result and
 * wakes it.
 */
package com.dradalor.lutronhome.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.util.Log;

import com.dradalor.lutronhome.common.remoteaccess.CheckSerialWhileAddingTask;
import com.dradalor.lutronhome.listener.SystemInfoUpdateReceiver;
import com.dradalor.lutronhome.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhomeplus.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

public class ProcessorSettingsHelper implements SystemInfoUpdateReceiver, TelnetDisconnectReceiver{

        /**
         * Monitor that fetchProcInfoDirectly waits on and systemInfoUpdateReceived notifies;
         * theResult is written before each notify.
         */
        private final Object lock = new Object();
        /**
         * Processor whose serial and GUID are filled in when the system info reply arrives; it is
         * assigned at the start of fetchProcInfoDirectly.
         */
        private ProcessorSystem system;

        /**
         * Handed to every CheckSerialWhileAddingTask started from this helper, including those
         * started from the dialogs and from the fix task.
         */
        private boolean fromAddScreen;
        private Activity activity;
        /**
         * Outcome shared between the waiting thread and the receiver callback; it is reset to null
         * before each fetch, so null after the wait means no reply came in time.
         */
        private ProcInfoResult theResult;

        /**
         * Accepted as a valid alternate DNS on the processor, and written as the alternate when
         * the phone reports no second DNS.
         */
        private static final String GOOGLE_DNS_ADDRESS = "8.8.8.8";
        /**
         * Value the phone's second DNS takes when it has none; comparing against it decides
         * whether deviceDns2 can be used.
         */
        private static final String INVALID_PHONE_DNS_ADDRESS = "0.0.0.0";

        /**
         * Phone settings captured by verifySystemToAdd; DetectAndFixNetworkSettingsTask reads
         * them, so that task can only run after they are set.
         */
        private InetAddress deviceNetmask;
        private InetAddress deviceGateway;
        private InetAddress deviceDns1;
        private InetAddress deviceDns2;

        /**
         * SUCCESS when the serial and GUID were stored, NOT_SUPPORTED when the reply carried an
         * error, COULD_NOT_CONNECT when telnet failed, and OTHER when the reply was null.
         */
        public enum ProcInfoResult{
            SUCCESS,
            NOT_SUPPORTED,
            COULD_NOT_CONNECT,
            OTHER
        }

        public void verifySystemToAdd(final Activity act, final ProcessorDiscoveryData proc, final boolean fromAddScreen)
        {
            // Kept in fields because the dialog buttons and the fix task read them later, at click
            // or completion time.
            this.activity = act;
            this.fromAddScreen = fromAddScreen;

            if(proc.getGatewayAddress() != null) {
                boolean isGatewayMac = false;
                try {
                    // DhcpInfo holds addresses as ints; formatIpAddress turns each one into dotted
                    // text so it can be compared, as an InetAddress, with the processor's string
                    // fields.
                    DhcpInfo deviceDhcpInfo = ((WifiManager) act.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();

                    this.deviceNetmask = InetAddress.getByName(Formatter.formatIpAddress(deviceDhcpInfo.netmask));
                    this.deviceGateway = InetAddress.getByName(Formatter.formatIpAddress(deviceDhcpInfo.gateway));
                    this.deviceDns1 = InetAddress.getByName(Formatter.formatIpAddress(deviceDhcpInfo.dns1));
                    this.deviceDns2 = InetAddress.getByName(Formatter.formatIpAddress(deviceDhcpInfo.dns2));

                    //Detect if proc's subnet, gateway and dns 1 settings match those found in the phone
                    if (InetAddress.getByName(proc.getSubnetMask()).equals(this.deviceNetmask) &&
                        InetAddress.getByName(proc.getGatewayAddress()).equals(this.deviceGateway) &&
                        InetAddress.getByName(proc.getDNSAddress()).equals(this.deviceDns1)) {

                        //Detect if proc's alt dns settings match those found in the phone or are set to google dns
                        if (!this.deviceDns2.equals(InetAddress.getByName(INVALID_PHONE_DNS_ADDRESS)) &&
                                !InetAddress.getByName(proc.getAltDNSAddress()).equals(this.deviceDns2) &&
                                !InetAddress.getByName(proc.getAltDNSAddress()).equals(InetAddress.getByName(GOOGLE_DNS_ADDRESS))) {
                            isGatewayMac = true;
                        }else{ //network settings match those of the phone and are correctly configured so proceed to continue adding processor
                            // Primary settings match and the alternate DNS is acceptable, so the
                            // add continues without asking; the return skips the dialog code.
                            CheckSerialWhileAddingTask checkSerial = new CheckSerialWhileAddingTask(act, this.fromAddScreen);
                            checkSerial.execute(proc);
                            return;
                        }
                    } else {
                        // Netmask, gateway or primary DNS differs from the phone's value.
                        isGatewayMac = true;
                    }

                    //if there is a problem in the phone or proc's network settings then alert user and work around them
                    if(isGatewayMac){

                        // Logs both sides so a mismatch can be checked in the debug log.
                        DebugLog.getInstance().debugLog("PHONE SETTINGS WERE DETECTED AS: " +
                                this.deviceGateway + " " + this.deviceNetmask + " " + this.deviceDns1 + " " + this.deviceDns2);

                        DebugLog.getInstance().debugLog("PROC SETTINGS WERE DETECTED AS: " +
                                InetAddress.getByName(proc.getGatewayAddress()) + " " + InetAddress.getByName(proc.getSubnetMask()) + " "
                                + InetAddress.getByName(proc.getDNSAddress()) + " " + InetAddress.getByName(proc.getAltDNSAddress()));

                        // Not cancelable, so the user has to choose: yes tries to rewrite the
                        // processor's settings, no adds the processor with its settings unchanged.
                        AlertDialog.Builder alert_build = new AlertDialog.Builder(act);
                        alert_build.setMessage(act.getString(R.string.add_systems_incorrect_network_settings_found))
                                .setCancelable(false)
                                .setPositiveButton(act.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {

                                        // A new task is made on each click, because an AsyncTask
                                        // instance runs only once.
                                        DetectAndFixNetworkSettingsTask fixNetworkSettingsTask = new DetectAndFixNetworkSettingsTask();
                                        fixNetworkSettingsTask.execute(proc);

                                    }
                                })
                                .setNegativeButton(act.getString(R.string.no), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        // Reads the activity and fromAddScreen fields at click
                                        // time, so a later verifySystemToAdd call on this helper
                                        // would change what is used here.
                                        CheckSerialWhileAddingTask checkSerial = new CheckSerialWhileAddingTask(activity, ProcessorSettingsHelper.this.fromAddScreen);
                                        checkSerial.execute(proc);
                                    }
                                });

                        final AlertDialog yesNo = alert_build.create();
                        yesNo.show();
                    }
                } catch (UnknownHostException e) {
                    // An address string that can't be resolved ends the check here, with no task
                    // started and no dialog shown.
                    e.printStackTrace();
                }
            }else{
                //Continue with add and unchecked network settings
                CheckSerialWhileAddingTask checkSerial = new CheckSerialWhileAddingTask(act, this.fromAddScreen);
                // The processor reports no gateway, so its settings are not compared.
                checkSerial.execute(proc);
            }
        }

        @Override
        public void systemInfoUpdateReceived(SystemInfoUpdateReceiver.SystemInfoResponse systemInfo) {
            // Unregisters first, so each registration handles one reply; fetchProcInfoDirectly
            // removes this receiver itself only when no result arrived.
            TelnetManager telnetManager = TelnetManager.getInstance();
            telnetManager.removeSystemInfoUpdateReceiver(this);

            // Each branch sets theResult before notify, so the waiter reads the value set here
            // once it wakes.
            if (systemInfo == null) {
                DebugLog.getInstance().debugLog("systemInfo was null!");
                this.theResult = ProcInfoResult.OTHER;
                synchronized(lock){
                    lock.notify();
                }
            } else if (systemInfo.Error == true){
                DebugLog.getInstance().debugLog("system does not support system,13");
                this.theResult = ProcInfoResult.NOT_SUPPORTED;
                synchronized(lock){
                    lock.notify();
                }
            }
            else {
                DebugLog.getInstance().debugLog(systemInfo.GUID + "  " + systemInfo.Serial);
                // Updates the ProcessorSystem passed to fetchProcInfoDirectly and saves it through
                // SystemManager.
                this.system.setSerialNumber(systemInfo.Serial);
                this.system.setGuid(systemInfo.GUID);
                SystemManager.getInstance().updateSystem(this.system);
                this.theResult = ProcInfoResult.SUCCESS;
                synchronized(lock){
                    lock.notify();
                }
            }
        }

        /**
         * Disconnect notices arrive while a fetch is running but cause no action here; the waiting
         * caller ends on its timeout.
         */
        @Override
        public void telnetDisconnected() {

        }



        /**
         * Connects to the processor, sends:
         *          ?SYSTEM,13
         * and waits up to 6 seconds for the GUID and SERIAL NUMBER
         */
        public ProcInfoResult fetchProcInfoDirectly(ProcessorSystem system){

            // Blocks the calling thread for up to 6 s, so it should be called off the main thread.
            this.system = system;

            // Cleared so that a result left over from an earlier fetch isn't taken for this one.
            this.theResult = null;

            TelnetManager.getInstance().addTelnetDisconnectReceiver(this);

            //send all the stuffs to the Telnet connection, and ultimately receive the guid
            boolean ret = TelnetManager.getInstance().connectSilently(system);
            if (ret) {
                // Registered after connecting and before sending, so the reply to the query
                // reaches systemInfoUpdateReceived.
                TelnetManager.getInstance().addSystemInfoUpdateReceiver(this);
                TelnetManager.getInstance().sendCommands("?SYSTEM,13"); //$NON-NLS-1$
                synchronized(lock){
                    try {
                        // Waits at most 6000 ms and returns early when the receiver calls notify;
                        // if nothing arrives, theResult stays null.
                        lock.wait(6000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                // On success, records the processor as the system being added, with comm mode 1
                // and its GUID, serial, URL and telnet port.
                if(theResult == ProcInfoResult.SUCCESS){
                    ProcessorDiscoveryData data = new ProcessorDiscoveryData();
                    data.setCommMode(1);
                    data.setGuid(system.getGuid());
                    data.setSerialNumber(system.getSerialNumber());
                    data.setIpAddress(system.getUrl());
                    data.setTelnetPort(system.getTelnetPort());
                    RemoteAccessManager.getInstance().setSystemBeingAdded(data);
                }
                // The disconnect receiver is removed on both the connected path and the failed
                // path.
                TelnetManager.getInstance().removeTelnetDisconnectReceiver(this);
                //if we didn't hit data , then we remove the receiver.
                if(theResult == null)
                    TelnetManager.getInstance().removeSystemInfoUpdateReceiver(this);
                // May return null when no reply came within the wait.
                return theResult;
            }
            else{
                TelnetManager.getInstance().removeTelnetDisconnectReceiver(this);
                // The system info receiver was never added on this path, so only the disconnect
                // receiver is removed.
                return ProcInfoResult.COULD_NOT_CONNECT;
            }
        }

        /**
         * Runs the multicast exchange that rewrites the processor's network settings while a
         * progress dialog is shown; a true result means the processor acknowledged the change and
         * was sent a reset.
         */
        private class DetectAndFixNetworkSettingsTask extends AsyncTask<ProcessorDiscoveryData, Void, Boolean> {

            private Dialog d;
            /**
             * Tag openers for the text command; each one is followed by a value and a closing '>'.
             */
            private static final String MAC_ADDRESS_DIP_KEY = "<MACADDR=";
            private static final String SUBNET_MASK_DIP_KEY = "<SUBNETMK=";
            private static final String GATEWAY_ADDRESS_DIP_KEY = "<GATEADDR=";
            private static final String DNS_ADDRESS_DIP_KEY = "<DNSADDR=";
            private static final String ALT_DNS_ADDRESS_DIP_KEY = "<ALTDNSADDR=";
            /**
             * Terminator for both outgoing commands and the expected reply.
             */
            private static final String DIP_COMMAND_CLOSE = "</DRADALOR>";
            private static final String DIP_RESET_PROC_COMMAND = "<RESET=1>";
            /**
             * Substring of the reply that marks the settings change as accepted.
             */
            private static final String DIP_SUCCESS = "RESULT=SUCCESS";

            private ProcessorDiscoveryData proc;
            /**
             * Collects the received datagrams, since one reply may span several packets.
             */
            private String updateNetworkSettingsResponse = "";

            @Override
            protected void onPreExecute() {
                // Progress dialog shown on the activity held by the outer helper.
                this.d = new ProgressDialog(activity);
                this.d.setTitle(R.string.fixing_network_settings);
                this.d.show();
                this.d.setCancelable(false);
            }

            @Override
            protected Boolean doInBackground(final ProcessorDiscoveryData... params) {
                // Only the first processor passed is used; it is kept for onPostExecute and for
                // the retry dialog.
                this.proc = params[0];

                WifiManager.MulticastLock lock = null;
                MulticastSocket s = null;
                try {
                    WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
                    // Android drops multicast packets without this lock; it is released on each
                    // return path inside the try, and in the catch when an IOException is thrown.
                    lock = wifiManager.createMulticastLock("com.dradalor.lutronhome.mylock");
                    lock.acquire();

                    s = new MulticastSocket();
                    // The group address and port can be overridden by system properties; the given
                    // defaults apply otherwise.
                    InetAddress group = InetAddress.getByName(System.getProperty("lhc.multicast.group", "224.0.37.42"));

                    // command to send
                    String command = "<DRADALOR=3>" + MAC_ADDRESS_DIP_KEY + this.proc.getMacAddress() + ">";

                    // Adds only the settings that differ from the phone's, each set to the phone's
                    // value; e.g. if only the gateway differs, the command is the MAC tag, one
                    // gateway tag and the close tag.
                    if(!deviceNetmask.equals(InetAddress.getByName(this.proc.getSubnetMask()))){
                        command += SUBNET_MASK_DIP_KEY + deviceNetmask.getHostAddress() + ">";
                    }

                    if(!deviceGateway.equals(InetAddress.getByName(this.proc.getGatewayAddress()))){
                        command += GATEWAY_ADDRESS_DIP_KEY + deviceGateway.getHostAddress() + ">";
                    }

                    if(!deviceDns1.equals(InetAddress.getByName(this.proc.getDNSAddress()))){
                        command += DNS_ADDRESS_DIP_KEY + deviceDns1.getHostAddress() + ">";
                    }

                    // An alternate DNS equal to the fallback constant is left alone; any other
                    // value is replaced by the phone's second DNS, or by the fallback when the
                    // phone has none.
                    if(!InetAddress.getByName(this.proc.getAltDNSAddress()).equals(InetAddress.getByName(GOOGLE_DNS_ADDRESS))){
                        if(deviceDns2.equals(InetAddress.getByName(INVALID_PHONE_DNS_ADDRESS))){
                            command += ALT_DNS_ADDRESS_DIP_KEY + GOOGLE_DNS_ADDRESS + ">";
                        }else {
                            command += ALT_DNS_ADDRESS_DIP_KEY + deviceDns2.getHostAddress() + ">";
                        }
                    }

                    command += DIP_COMMAND_CLOSE;

                    // getBytes is called twice with the same default charset, so the length
                    // matches the data.
                    DatagramPacket packet = new DatagramPacket(command.getBytes(), command.getBytes().length, group, Integer.getInteger("lhc.multicast.port", 2647));
                    s.send(packet);

                    // Joins the group only after sending, and only if the address is multicast, so
                    // that replies sent to the group can be received.
                    if (group.isMulticastAddress()) s.joinGroup(group);

                    final byte[] buf = new byte[4096];

                    DatagramPacket receivepacket = new DatagramPacket(buf, buf.length);
                    // Each receive waits at most 3 s; a timeout throws SocketTimeoutException,
                    // which is an IOException and so ends in the catch.
                    s.setSoTimeout(3000);

                    long startTime = System.currentTimeMillis();
                    long timeout = 3000L;
                    do {
                        // The overall deadline is checked only between receives; a check passing
                        // at 2.9 s followed by a 3 s receive can stretch the wait to about 5.9 s.
                        if (System.currentTimeMillis() >= startTime + timeout) {

                            s.close();
                            lock.release();

                            return false; //device didn't respond with updated network settings
                        }
                        s.receive(receivepacket);
                        // Decodes only the received length, since buf is reused for every packet.
                        String buffer = new String(receivepacket.getData(), 0, receivepacket.getLength());

                        Log.d("proc discover in str", buffer);

                        // The loop ends once the collected text contains both the reply opening
                        // tag and the close tag; e.g. a reply split over two packets is joined
                        // before it is matched.
                        this.updateNetworkSettingsResponse += buffer;
                        // A fresh packet on each pass resets its length to the full buffer before
                        // the next receive.
                        receivepacket = new DatagramPacket(buf, buf.length);

                    } while (!this.updateNetworkSettingsResponse.contains("<DRADALOR=4>") || !this.updateNetworkSettingsResponse.contains(DIP_COMMAND_CLOSE));

                    // Change acknowledged: a second command to the same MAC asks the processor to
                    // reset, and no reply to it is awaited.
                    if(this.updateNetworkSettingsResponse.contains(DIP_SUCCESS)) {
                        //reset the proc
                        command = "<DRADALOR=3>" + MAC_ADDRESS_DIP_KEY + this.proc.getMacAddress() + DIP_RESET_PROC_COMMAND + DIP_COMMAND_CLOSE;
                        packet = new DatagramPacket(command.getBytes(), command.getBytes().length, group, Integer.getInteger("lhc.multicast.port", 2647));
                        s.send(packet);

                        //packet is sent now leave the multicast group
                        if (group.isMulticastAddress()) s.leaveGroup(group);
                        s.close();
                        lock.release();

                        return true; //device responded with updated network settings
                    }else{
                        //packet is sent now leave the multicast group
                        if (group.isMulticastAddress()) s.leaveGroup(group);
                        s.close();
                        lock.release();

                        return false;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    if (s != null) s.close();
                    if (lock != null && lock.isHeld()) lock.release();
                }
                // Reached only after an IOException, including a receive timeout.
                return false; // device failed to respond with updated network settings
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                // Dismissed before branching so the progress dialog doesn't stay up behind the
                // next step.
                GUIHelper.safelyDismissDialog(this.d);

                // True continues the add with the same processor.
                if (result) {
                    CheckSerialWhileAddingTask checkSerial = new CheckSerialWhileAddingTask(activity, fromAddScreen);
                    checkSerial.execute(this.proc);
                } else {
                    // On failure the user can retry with a new task for the same processor, or go
                    // on adding it with its settings unchanged.
                    AlertDialog.Builder alert_build = new AlertDialog.Builder(activity);
                    alert_build.setMessage(activity.getString(R.string.add_systems_change_network_settings_fail))
                            .setCancelable(false)
                            .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {

                                    // A new instance is needed because an AsyncTask can't be
                                    // executed twice.
                                    DetectAndFixNetworkSettingsTask fixNetworkSettingsTask = new DetectAndFixNetworkSettingsTask();
                                    fixNetworkSettingsTask.execute(DetectAndFixNetworkSettingsTask.this.proc);
                                }
                            })
                            .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    CheckSerialWhileAddingTask checkSerial = new CheckSerialWhileAddingTask(activity, fromAddScreen);
                                    checkSerial.execute(DetectAndFixNetworkSettingsTask.this.proc);
                                }
                            });

                    AlertDialog yesNo = alert_build.create();
                    yesNo.show();
                }
            }
        }
}
