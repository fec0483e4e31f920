/*
 * Robolectric tests that drive MHBluetooth through the launcher activity while shadows play the
 * system's part: they answer enable and discoverable requests, connect a remote device to the
 * server socket and send discovery broadcasts. The tests pin down the adapter name, made of
 * 'MHDH_', an availability digit, '_' and the player name, with the original name back after
 * destroy. They also pin packets framed by a four-byte little-endian length, the pop queues for
 * states, packets, members and errors, and how found devices are filtered and merged.
 */
package jp.co.melvinor.android.googleplay.monsterhunter;

import static jp.co.melvinor.android.googleplay.monsterhunter.LaunchTest.waitFor;
import static jp.co.melvinor.android.googleplay.monsterhunter.SoundTest.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    ActivityController<monsterhunter> controller;
    ShadowActivity activity;
    MHBluetooth bluetooth;
    /**
     * Taken before launch() so its shadow settings apply to the adapter whose name the tests then
     * read.
     */
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void launch() {
        // Enabled up front so setup() needs no enable request; the last test disables it to get
        // one.
        shadowOf(adapter).setEnabled(true);
        adapter.setName("phone");
        controller = Robolectric.buildActivity(monsterhunter.class).setup();
        activity = shadowOf(controller.get());
        bluetooth = controller.get().mBluetooth;
    }

    /** Answers the request that the activity started last, as the system's dialog would. */
    void answer(String action, int resultCode) {
        // Takes the pending request off the shadow's list and delivers the result to
        // onActivityResult, which the activity forwards to mBluetooth.
        Intent request = activity.getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        activity.receiveResult(request, resultCode, null);
    }

    BluetoothDevice device(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    void broadcast(Intent intent) {
        controller.get().sendBroadcast(intent);
        // Idling the main looper runs the receivers before the test checks anything.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    MHBluetooth.QueueData nextState() throws Exception {
        MHBluetooth.QueueData[] state = {null};
        waitFor(() -> (state[0] = bluetooth.popState()) != null);
        return state[0];
    }

    @Test
    public void serverAcceptsExchangesPacketsAndRestoresTheName() throws Exception {
        assertTrue(bluetooth.setup("hunter", 0));
        bluetooth.setSessionAvailable(true);
        assertEquals("MHDH_1_hunter", adapter.getName());
        answer(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, 60);

        // The server socket is private, so it is read by reflection through the accept thread.
        BluetoothServerSocket server = (BluetoothServerSocket) field(field(bluetooth, "acceptThread"), "svSocket");
        BluetoothDevice remote = device("00:11:22:33:44:55", "alice");
        BluetoothSocket socket = shadowOf(server).deviceConnected(remote);
        MHBluetooth.QueueData state = nextState();
        assertEquals(MHBluetooth.State.Connected.ordinal(), state.state);
        assertEquals(remote.getAddress(), bluetooth.popRequestMember().address);
        assertEquals("alice", bluetooth.getDeviceName(0));

        OutputStream in = shadowOf(socket).getInputStreamFeeder();
        // Two frames go out in one write, with lengths 3 and 1 sent low byte first; the reader
        // must split them into two packets.
        in.write(new byte[] {3, 0, 0, 0, 'a', 'b', 'c', 1, 0, 0, 0, 'd'});
        in.flush();
        waitFor(() -> bluetooth.getPacketCount() == 2);
        assertArrayEquals(new byte[] {'a', 'b', 'c'}, bluetooth.popPacket(0).data);
        assertArrayEquals(new byte[] {'d'}, bluetooth.popPacket(1).data);

        // write() returns null when the frame went out; the six bytes read back are the four-byte
        // length 2 followed by the payload.
        assertNull(bluetooth.write(new byte[] {'x', 'y'}));
        byte[] sent = new byte[6];
        new DataInputStream(shadowOf(socket).getOutputStreamSink()).readFully(sent);
        assertArrayEquals(new byte[] {2, 0, 0, 0, 'x', 'y'}, sent);

        // Closing the feeder ends the remote input, which must surface as a Disconnected state.
        in.close();
        assertEquals(MHBluetooth.State.Disconnected.ordinal(), nextState().state);

        bluetooth.setSessionAvailable(false);
        assertEquals("MHDH_0_hunter", adapter.getName());
        bluetooth.setSessionAvailable(true);
        // Destroying the activity must restore the name the adapter had before setup.
        controller.destroy();
        assertEquals("phone", adapter.getName());
    }

    @Test
    public void clientListsAvailableServersAndConnects() throws Exception {
        assertTrue(bluetooth.setup("hunter", 1));
        bluetooth.setSessionAvailable(true);
        assertTrue(adapter.isDiscovering());

        BluetoothDevice alice = device("00:11:22:33:44:55", "MHDH_1_alice");
        // The same server found twice counts once, a device without the prefix is ignored, and the
        // listed name drops the prefix.
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, alice));
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, alice));
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device("00:11:22:33:44:66", "headset")));
        assertEquals(1, bluetooth.getDeviceCount());
        assertEquals("alice", bluetooth.getDeviceName(0));
        assertEquals(MHBluetooth.State.Available.ordinal(), bluetooth.popState().state);

        assertTrue(bluetooth.selectServer(alice.getAddress()));
        waitFor(() -> {
            try {
                return field(bluetooth, "connectedThread") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertNull(bluetooth.write(new byte[] {7}));

        bluetooth.setSessionAvailable(true);
        // With the session still on, a finished discovery must queue a match error.
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertNotNull(bluetooth.popMatchError());
    }

    @Test
    public void cancelledEnableIsQueuedAndDisconnectEmptiesTheQueues() throws Exception {
        shadowOf(adapter).setEnabled(false);
        assertTrue(bluetooth.setup("hunter", 1));
        // Even after the enable request is cancelled, a found server is still listed.
        answer(BluetoothAdapter.ACTION_REQUEST_ENABLE, Activity.RESULT_CANCELED);
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device("00:11:22:33:44:55", "MHDH_1_alice")));
        assertEquals(1, bluetooth.getDeviceCount());

        // disconnect() must drop the queued cancel, the states and the device list.
        bluetooth.disconnect();
        assertNull(bluetooth.popUserCancel());
        assertNull(bluetooth.popState());
        assertEquals(0, bluetooth.getDeviceCount());

        bluetooth.setup("hunter", 1);
        answer(BluetoothAdapter.ACTION_REQUEST_ENABLE, Activity.RESULT_CANCELED);
        // A fresh setup and cancel queue a user cancel again, with errCD 2.
        assertEquals(2, bluetooth.popUserCancel().errCD);
    }
}
