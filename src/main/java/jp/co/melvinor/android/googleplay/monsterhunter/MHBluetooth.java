/*
 * Wraps Android Bluetooth RFCOMM so that two devices can exchange game packets. A server renames
 * its adapter with a marker prefix and asks the user for discoverability, then AcceptThread waits
 * for one client. A client scans for adapters whose names carry the prefix, then connects through
 * ConnectThread after selectServer. Either side hands its socket to ConnectedThread, which reads
 * length-prefixed packets. Results go into thread-safe queues that the caller polls, not into
 * callbacks. The expected call order is: construct, setup, setSessionAvailable, forward
 * onActivityResult, disconnect, and finally onDestroy.
 */
package jp.co.melvinor.android.googleplay.monsterhunter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

public class MHBluetooth {
	private static String LOG_TAG = "MHBluetooth";
	/**
	 * Prefixed to myName in the adapter name while hosting; discovery keeps only devices whose
	 * names contain it.
	 */
	private static final String AVAILABLE_APP_CD = "MHDH_1_";
	/**
	 * Replaces the available prefix when hosting stops, so scanners skip this device.
	 */
	private static final String INAVAILABLE_APP_CD = "MHDH_0_";
	/**
	 * Seconds of discoverability requested from the system prompt.
	 */
	private static final int DISCOVER_DURATION = 60;
	/**
	 * Both listen and connect use this service UUID, so both sides must share it.
	 */
	private static final UUID MY_UUID = UUID.fromString( "86fa5eb8-8cd8-4cec-86e4-413632ca9803" );
	private static final int MAX_PACKET_QUEUE_SIZE = 100;
	/**
	 * Request codes matched in onActivityResult; the activity must pass its results through
	 * unchanged.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_DISCOVERABLE_BT = 4;
	/**
	 * Mode values accepted by setup; the peer mode makes setup return false.
	 */
	private static final int eSessionModeServer = 0;
	private static final int eSessionModeClient = 1;
	private static final int eSessionModePeer = 2;
	
	public enum ServerMode {
		None,Server,Client
	}
	
	public enum State {
		Available,Unavailable,Connecting,Connected,Disconnected
	}
	
	/**
	 * One record type for all queues; dataType tells which fields are filled, e.g. Packet uses
	 * address and data, and UserCancel keeps the request code in errCD.
	 */
	public class QueueData {
		private static final int Packet = 1;
		private static final int State = 0;
		private static final int Error = 2;
		private static final int Request = 3;
		private static final int UserCancel = 4;
		
		public int dataType;//Packet or State of Error
		public byte[] data;//Packet data
		public int state;
		public String address;
		public int errCD;
		public String errMsg;
		
		public QueueData(String address, byte[] d){
			this.address = address;
			data = d;
			this.dataType = Packet;
		}
		public QueueData(String address, State state){
			this.address = address;
			// Stored as the enum ordinal, e.g. Connected becomes 3.
			this.state = state.ordinal();
			this.dataType = State;
		}
		public QueueData(int error,String errMsg){
			this.errCD = error;
			this.errMsg = errMsg;
			this.dataType = Error;
		}
		public QueueData(String address,String errMsg){
			this.address = address;
			this.errMsg = errMsg;
			this.dataType = Error;
		}
		public QueueData(String address){
			this.address = address;
			this.dataType = Request;
		}
		public QueueData(int requestCd){
			this.errCD = requestCd;
			this.dataType = UserCancel;
		}
		
	}
		
	private Activity activity;
	private ServerMode serverMode;
	private BluetoothAdapter adapter;
	private CopyOnWriteArrayList<BluetoothDevice> deviceList;
	/**
	 * A list rather than a queue so the caller can index and remove entries; access is guarded by
	 * packetReceiveSemaphore.
	 */
	private CopyOnWriteArrayList<QueueData> packetQueue;
	private ConcurrentLinkedQueue<QueueData> stateQueue;
	private ConcurrentLinkedQueue<QueueData> connectErrorQueue;
	private ConcurrentLinkedQueue<QueueData> matchErrorQueue;
	private ConcurrentLinkedQueue<QueueData> userCancelQueue;
	private ConcurrentLinkedQueue<QueueData> requestMember;
	/**
	 * One permit, used as a lock between the reader thread's pushPacket and the caller's
	 * startPopPacket/endPopPacket bracket.
	 */
	private Semaphore packetReceiveSemaphore = new Semaphore(1);
	
	private String myName;
	private String myAddress;
	/**
	 * Adapter name captured once before the first rename and restored in onDestroy.
	 */
	private String adapterNameSave;
	private boolean isSetup;
	/**
	 * Remembers a setSessionAvailable request made before Bluetooth was on, so onActivityResult
	 * can replay it.
	 */
	private boolean isQueuedSetSessionAvailableTrue;
	
	private AcceptThread acceptThread = null;
	private ConnectThread connectThread = null;
	private ConnectedThread connectedThread = null;
	/**
	 * Set just before this class cancels a scan, so the resulting DISCOVERY_FINISHED is not
	 * reported as "no device found".
	 */
	private boolean isCancelDiscovery;
	
	public MHBluetooth(Activity activity)
	{
		this.activity = activity;
		// Any failure leaves adapter null, and setup then returns false.
		try{
			adapter = BluetoothAdapter.getDefaultAdapter();
		} catch (Exception e){}
		deviceList = new CopyOnWriteArrayList<BluetoothDevice>();
		packetQueue = new CopyOnWriteArrayList<QueueData>();
		stateQueue = new ConcurrentLinkedQueue<QueueData>();
		connectErrorQueue = new ConcurrentLinkedQueue<QueueData>();
		matchErrorQueue = new ConcurrentLinkedQueue<QueueData>();
		userCancelQueue = new ConcurrentLinkedQueue<QueueData>();
		requestMember = new ConcurrentLinkedQueue<QueueData>();
		
		myName = null;
		myAddress = null;
		isSetup = false;
		isQueuedSetSessionAvailableTrue = false;
		isCancelDiscovery = false;
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered here and unregistered in onDestroy; the two must stay paired.
		this.activity.registerReceiver(btReceiver, filter);
	}
	
	/**
	 * Returns true once a server or client mode is set, even when Bluetooth is off; then the user
	 * is asked to enable it, and isSetup stays false until onActivityResult sees RESULT_OK.
	 */
	public boolean setup(String myName,int mode){
		if(adapter != null){
			myAddress = adapter.getAddress();
			this.myName = myName;
			switch(mode){
				case eSessionModeServer:
					serverMode = ServerMode.Server;
					break;
				case eSessionModeClient:
					serverMode = ServerMode.Client;
					break;
				case eSessionModePeer:
					return false;
				}
			if(adapter.isEnabled()) {
				isSetup = true;
			} else {
				isSetup = false;
				isQueuedSetSessionAvailableTrue = false;
				Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				activity.startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Cancels and joins every worker thread before the queues are cleared, so no thread can push
	 * after the reset.
	 */
	public void disconnect(){
		if(adapter != null){
			stopDiscovery();
			stopDiscoverable();
		}
		
		if(acceptThread != null){
			acceptThread.cancel();
			try {
				acceptThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			acceptThread = null;
		}

		if(connectThread != null){
			connectThread.cancel();
			try {
				connectThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			connectThread = null;
		}
		
		if(connectedThread != null){
			connectedThread.cancel();
			try {
				connectedThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			connectedThread = null;
		}
		
		serverMode = ServerMode.None;
		deviceList.clear();
		packetQueue.clear();
		stateQueue.clear();
		connectErrorQueue.clear();
		matchErrorQueue.clear();
		userCancelQueue.clear();
		requestMember.clear();
	}
	
	/**
	 * Before setup completes, this only records the wish; afterwards the server toggles
	 * discoverability and the client toggles scanning.
	 */
	public void setSessionAvailable(boolean available){
		if(!isSetup){
			isQueuedSetSessionAvailableTrue = available;
		} else if(serverMode == ServerMode.Server){
			if(available){
				startDiscoverable();
			} else {
				stopDiscoverable();
			}
		} else if(serverMode == ServerMode.Client){
			if(available){
				startDiscovery();
			} else {
				stopDiscovery();
			}
		}
	}
	
	/**
	 * The index refers to deviceList from the current scan. Any earlier ConnectThread is
	 * cancelled, not joined, before it is replaced.
	 */
	public boolean selectServer(int index){
		if(isSetup && index >= 0 && index < deviceList.size()){
			if(connectThread != null){
				connectThread.cancel();
			}
			connectThread = new ConnectThread(deviceList.get(index));
			connectThread.start();
			return true;
		}
		return false;
	}
	public boolean selectServer(String address){
		// An unknown address gives index -1, so the call returns false.
		return selectServer(getDeviceIndex(address));
	}
	
	/**
	 * Closing the server socket unblocks accept(); the name is changed back only if it still
	 * carries the available prefix.
	 */
	private void stopDiscoverable(){
		
		if(acceptThread != null){
			acceptThread.cancel();
			try {
				acceptThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			acceptThread = null;
		}
		String name = adapter.getName();
		if(name != null && name.indexOf(AVAILABLE_APP_CD) != -1){
			adapter.setName(INAVAILABLE_APP_CD + myName);
		}
	}
	private void stopDiscovery(){
		if(adapter.isDiscovering()){
			isCancelDiscovery = true;
			adapter.cancelDiscovery();
		}
	}
	private void startDiscoverable(){
		// Saved only on the first call, so repeated hosting never overwrites the user's original
		// name with a prefixed one.
		if(adapterNameSave == null){
			adapterNameSave = adapter.getName();
		}
		adapter.setName(AVAILABLE_APP_CD + myName);
		Intent discoverableOnIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		discoverableOnIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, DISCOVER_DURATION);
		// AcceptThread starts only after the user grants discoverability, in onActivityResult.
		activity.startActivityForResult(discoverableOnIntent,REQUEST_DISCOVERABLE_BT);
	}
	private void startDiscovery(){
		if(adapter.isDiscovering()){
			// Flagged so the cancel's finish broadcast is not treated as an empty scan.
			isCancelDiscovery = true;
			adapter.cancelDiscovery();
		}
		// Cleared on each scan, so selectServer indexes always match the latest results.
		deviceList.clear();
		if(!adapter.startDiscovery()){
			pushMatchError(-1, "Discovery cancel.");
		}
	}
	
	private void startSession(BluetoothSocket socket){
		connectedThread = new ConnectedThread(socket);
		connectedThread.start();
	}
	
	/**
	 * Valid only while a session runs; returns null on success or the exception text.
	 */
	public String write(byte[] data){
		return connectedThread.write(data);
	}
	
	public String getMyAddress(){
		return myAddress;
	}
	public String getMyName(){
		return myName;
	}
	public int getDeviceCount(){
		return deviceList.size();
	}
	public String getDeviceAddress(int index){
		BluetoothDevice dev = getDevice(index);
		if(dev == null){
			return null;
		} else {
			return dev.getAddress();
		}
	}
	public String getDeviceName(int index){
		BluetoothDevice dev = getDevice(index);
		if(dev == null){
			return null;
		} else {
			String name = dev.getName();
			// E.g. "MHDH_1_Hunter" becomes "Hunter"; names with other prefixes are returned
			// unchanged.
			if(name != null && name.startsWith(AVAILABLE_APP_CD)){
				name = name.substring(AVAILABLE_APP_CD.length());
			}
			return name;
		}
	}
	public String getDeviceName(String deviceAddress){
		int index = getDeviceIndex(deviceAddress);
		return getDeviceName(index);
	}
	
	private BluetoothDevice getDevice(int index){
		if(index >= 0 && index < deviceList.size()){
			return deviceList.get(index);
		} else {
			return null;
		}
	}
	/**
	 * Linear search by address; returns -1 if the address is absent.
	 */
	private int getDeviceIndex(String deviceAddress){
		for(int i=0;i<deviceList.size();i++){
			if(deviceAddress.equals(deviceList.get(i).getAddress())){
				return i;
			}
		}
		return -1;
	}
	
	// error queue
	private void pushRequestMember(String address){
		QueueData qData = new QueueData(address);
		requestMember.offer(qData);
	}
	private void pushConnectError(String address,String message){
		QueueData qData = new QueueData(address,message);
		connectErrorQueue.offer(qData);
	}
	private void pushMatchError(int error,String message){
		QueueData qData = new QueueData(error,message);
		matchErrorQueue.offer(qData);
	}
	private void pushUserCancel(int requestCode){
		QueueData qData = new QueueData(requestCode);
		userCancelQueue.offer(qData);
	}
	
	private void pushPacket(QueueData qData){
		try {
			packetReceiveSemaphore.acquire();
			// With 101 entries the oldest is dropped before adding, so the list holds at most 101
			// packets.
			if(packetQueue.size() > MAX_PACKET_QUEUE_SIZE){
				packetQueue.remove(0);
			}
			packetQueue.add(qData);
			packetReceiveSemaphore.release();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	private void pushState(String address,State state){
		QueueData qData = new QueueData(address,state);
		stateQueue.offer(qData);
	}

	public QueueData popRequestMember(){
		return requestMember.poll();
	}
	public QueueData popConnectError(){
		return connectErrorQueue.poll();
	}
	public QueueData popMatchError(){
		return matchErrorQueue.poll();
	}
	public QueueData popUserCancel(){
		return userCancelQueue.poll();
	}
	
	/**
	 * Callers bracket getPacketCount, popPacket and removePacket between startPopPacket and
	 * endPopPacket, so indexes stay stable while the reader thread waits.
	 */
	public void startPopPacket(){
		try {
			packetReceiveSemaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	public void endPopPacket(){
		packetReceiveSemaphore.release();
	}
	/**
	 * Reads without removing; the caller removes handled packets with removePacket.
	 */
	public QueueData popPacket(int index){
		if(index >= 0 && index < packetQueue.size()){
			return packetQueue.get(index);
		} 
		return null;
	}
	public int getPacketCount()
	{
		return packetQueue.size();
	}
	public void removePacket(int index){
		if(index >= 0 && index < packetQueue.size()){
			packetQueue.remove(index);
		}
	}
	public QueueData popState(){
		return stateQueue.poll();
	}
	
	public void clearReceivePackeQueue(){
		packetQueue.clear();
	}
	
	/**
	 * For the enable request, RESULT_OK marks setup done and replays a queued availability
	 * request. For the discoverable request the system returns the granted duration as the result
	 * code, so any result other than RESULT_CANCELED counts as success.
	 */
	public void onActivityResult(int requestCode, int resultCode){
		if(requestCode == REQUEST_ENABLE_BT){
			if (resultCode == Activity.RESULT_OK) {
				isSetup = true;
				myAddress = adapter.getAddress();
				
				if(isQueuedSetSessionAvailableTrue){
					if(serverMode == ServerMode.Server){
						startDiscoverable();
					} else if(serverMode == ServerMode.Client){
						startDiscovery();
					}
				}
			} else {
				pushUserCancel(requestCode);
			}
		}
		else if(requestCode == REQUEST_DISCOVERABLE_BT){
			if (resultCode == Activity.RESULT_CANCELED) {
				pushUserCancel(requestCode);
			}
			else{
				if(acceptThread != null){
					acceptThread.cancel();
				}
				acceptThread = new AcceptThread();
				acceptThread.start();
			}
		}
	}
	
	/**
	 * Restores the original adapter name and undoes the constructor's receiver registration.
	 */
	public void onDestroy(){
		if(adapterNameSave != null){
			adapter.setName(adapterNameSave);
		}
		activity.unregisterReceiver(btReceiver);
	}
	
	private BroadcastReceiver btReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			//デバイスが見つかった場合
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice foundDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if(foundDevice != null){
					// Only prefixed names are kept; a device already listed by address is ignored,
					// and each new one is queued as Available.
					if(foundDevice.getName() != null && foundDevice.getName().indexOf(AVAILABLE_APP_CD) != -1){
						boolean isNewDevice = true;
						for(int i=0;i<deviceList.size();i++){
							if(deviceList.get(i).getAddress().equals(foundDevice.getAddress())){
								isNewDevice = false;
								break;
							}
						}
						if(isNewDevice){
							deviceList.add(foundDevice);
							pushState(foundDevice.getAddress(), State.Available);
						}
					}
				}
			} else if(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)){
				int scanMode = intent.getExtras().getInt(BluetoothAdapter.EXTRA_SCAN_MODE);
				if(scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE){
					ServerMode mode = ServerMode.None;
				}
			}  else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
				// An error is reported only when a scan ran to completion with nothing found; the
				// flag is then reset for the next scan.
				if(deviceList.size() == 0 && !isCancelDiscovery){
					pushMatchError(-1, "discovery finished then no device found");
				}
				isCancelDiscovery = false;
			}
		}
	};
	
	//サーバ
	private class AcceptThread extends Thread {
		final BluetoothServerSocket svSocket;
		volatile boolean isCancelled;
		
		public AcceptThread(){
			isCancelled = false;
			BluetoothServerSocket tmp = null;
			try {
				tmp = adapter.listenUsingRfcommWithServiceRecord(myName, MY_UUID);
			} catch (IOException e) {
				pushMatchError(-1, e.toString());
			}
			svSocket = tmp;
		}
		
		public void run(){
			if(svSocket != null){
				BluetoothSocket socket = null;
				try {
					socket = svSocket.accept();
					
				} catch (IOException e) {
					if(!isCancelled){
						pushMatchError(-1, e.toString());
					}
				} finally {
					try {if(svSocket != null) svSocket.close();} catch(IOException ioe){}
				}
				if(socket != null){
					BluetoothDevice foundDevice = socket.getRemoteDevice();
					// Added so that lookups by address, such as getDeviceName, also work on the
					// server side.
					deviceList.add(foundDevice);
					pushState(foundDevice.getAddress(), MHBluetooth.State.Connected);
					//serversから直接クライアントと接続するので、deviceを選択しなくてもよいのでdevicelistが増える
					//Roomコントロールに通知を飛ばす為キューに追加
					pushRequestMember(foundDevice.getAddress());
					
					startSession(socket);
				}
			}
		}
		
		public void cancel(){
			isCancelled = true;
			try{
				if (svSocket != null)
					svSocket.close();
			} catch (IOException ioe) {}
		}
		
	}
	
	//クライアント
	private class ConnectThread extends Thread {
		private final BluetoothSocket socket;
		private final BluetoothDevice device;
		
		volatile boolean isCancelled;
		volatile boolean isDelegated;
		
		public ConnectThread(BluetoothDevice device){
			this.isCancelled = false;
			this.isDelegated = false;
			this.device = device;
			BluetoothSocket tmp = null;
			try {
				tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
			} catch (IOException e) {
				pushConnectError(this.device.getAddress(), e.toString());
			}
			socket = tmp;
		}
		
		public void run(){
			if(socket != null){
				// Discovery is stopped first because an ongoing scan slows RFCOMM connection.
				adapter.cancelDiscovery();
				try {
					socket.connect();
					synchronized(this){
						if(!isCancelled){
							isDelegated = true;
							startSession(socket);
						}
					}
				} catch (IOException e) {
					if(!isCancelled){
						pushConnectError(device.getAddress(), e.toString());
					}
					try {if(socket != null) socket.close();} catch(IOException ioe){}
				}
			}
		}
		
		public void cancel(){
			synchronized(this){
				isCancelled = true;
				if(!isDelegated){
					try {if(socket != null) socket.close();} catch(IOException ioe){}
				}
			}
		}
	}
	
	//通信
	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private final InputStream inStream;
		private final OutputStream outStream;
		
		volatile boolean isCancelled;
		
		public ConnectedThread(BluetoothSocket socket){
			isCancelled = false;
			this.socket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				pushMatchError(-1,e.toString());
			}
			inStream = new BufferedInputStream(tmpIn,1024);
			outStream = new BufferedOutputStream(tmpOut,1024);
		}
		
		public void run(){
			try{
				while(true){
					//4byteは必ず受信
					int dataLength = readLengthByte();
					dataLength = dataLength | (readLengthByte() << 8);
					dataLength = dataLength | (readLengthByte() << 16);
					dataLength = dataLength | (readLengthByte() << 24);
					if(dataLength < 0){
						throw new IOException("invalid packet length");
					}
					// Initial capacity is capped at 1024, so a large claimed length is not
					// allocated up front; the loop reads chunks until remaining reaches zero.
					ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(dataLength, 1024));
					byte[] chunk = new byte[1024];
					int remaining = dataLength;
					while(remaining > 0){
						int count = inStream.read(chunk, 0, Math.min(remaining, chunk.length));
						if(count < 0){
							throw new IOException("end of stream");
						}
						buffer.write(chunk, 0, count);
						remaining -= count;
					}
					byte[] data = buffer.toByteArray();
					
					QueueData qData = new QueueData(socket.getRemoteDevice().getAddress(), data);
					pushPacket(qData);
				}
			} catch(IOException e) {
				if(!isCancelled){
					pushState(socket.getRemoteDevice().getAddress(), MHBluetooth.State.Disconnected);
				}
			}
			
		}
		
		private int readLengthByte() throws IOException {
			int value = inStream.read();
			if(value < 0){
				throw new IOException("end of stream");
			}
			return value & 0xFF;
		}
		
		public String write(byte[] data){
			try {
				int dataLength = data.length;
				// E.g. 300 is written as 0x2C, 0x01, 0x00, 0x00; write(int) keeps only the low 8
				// bits, so the sign carried by >> 24 is dropped.
				outStream.write((dataLength & 0x000000FF));
				outStream.write((dataLength & 0x0000FF00) >> 8);
				outStream.write((dataLength & 0x00FF0000) >> 16);
				outStream.write((dataLength & 0xFF000000) >> 24);
				outStream.write(data);
				outStream.flush();
			} catch (IOException e) {
				return e.toString();
			}
			return null;
		}
		
		/**
		 * Closing the socket unblocks the blocking read in run().
		 */
		public void cancel(){
			isCancelled = true;
			try{
				if(socket != null)socket.close();
			} catch(IOException e){}
		}
	}
}
