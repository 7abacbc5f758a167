package net.sf.fentalor.session.bio;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

import net.sf.fentalor.Buffer;
import net.sf.fentalor.Future;
import net.sf.fentalor.Packet;
import net.sf.fentalor.SessionType;
import net.sf.fentalor.buffer.BufferFactory;
import net.sf.fentalor.packet.DefaultPacket;
import net.sf.fentalor.session.AbstractSession;
import net.sf.fentalor.session.DefaultFuture;
import net.sf.fentalor.util.Configuration;

public class SocketSession extends AbstractSession {
	private volatile Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Volatile because caller threads write it and RecvThread reads it.
     */
    private volatile boolean started = false;//if active,it become true
	
	public SocketSession(){
	}
	
	/**
	 * Only connected sockets are accepted. The remote address is taken from the socket, so start()
	 * skips connecting.
	 */
	public SocketSession(Socket socket){
		if(socket.isConnected() == false){
			throw new RuntimeException("the session must be connected");
		}
		this.socket = socket;
		//set remote address from socket
		this.setRemoteAddress(socket.getRemoteSocketAddress());
		
	}

	@Override
	protected Future send(Object sender, Packet packet, int priority) {
        DefaultFuture future ;
        // A null packet or content, or a session that isn't started, gives a failed future without
        // writing.
        if (packet != null && packet.getContent() != null && isStarted()) {
        	future = new DefaultFuture(this, true);
            Buffer buffer = packet.getContent();
            try {
            	//write data
            	byte[] data = new byte[buffer.remaining()];
            	// This reads all remaining bytes and advances the buffer's position.
            	buffer.get(data);
            	outputStream.write(data);
                
                // inform the sent message
                this.getSessionFilterChain(false).packetSend(packet);
            } catch (IOException e) {
            	// On a write error the future reports failure and the exception is dispatched, but
            	// the session stays open.
            	future = new DefaultFuture(this, false);
                this.dispatchException(e);
            }
        }else{
        	future = new DefaultFuture(this, false);
        }
		return future;
	}

	@Override
	public SessionType getSessionType() {
		return SessionType.TCP;
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public Future start() {
		DefaultFuture future = new DefaultFuture(this, true);
		try{
			// With no socket this side connects itself. Options are set before connect so they
			// apply to the new connection.
			if(socket == null){
				socket = new Socket();
				//set options from Configuration
				setOptions();
				//connect other server
				socket.connect(getRemoteAddress(),getSessionTimeout());
			}else{
				//set options from Configuration
				setOptions();
			}
            //the input and output stream
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
    		//flag started before the receive loop checks it
    		started = true;
    		//start receive thread
    		new RecvThread().start();
            //inform the session started
            getSessionFilterChain(false).sessionStarted();
            Log.i("SoscetSession", "start" + socket.isConnected());
		}catch(IOException e){
			Log.e("SoscetSession","Exception"+ e + e.getMessage());
	        // inform the session timeout
	        this.getSessionFilterChain(false).sessionTimeout();
			future = new DefaultFuture(this, false);
			started = false;
			// a socket that did not connect cannot be reused: the next start connects anew
			if(socket != null){
				try{
					socket.close();
				}catch(IOException ce){
				}
			}
			socket = null;
            //dispatch the connect exception
            this.dispatchException(e);
		}
		return future;
	}
    /**
     * set all option on the socket
     * @throws IOException
     */
    private void setOptions() throws IOException{
    	//send buffer
        int sendBufferSize = Configuration.getSendBufferSize();
        // Zero or negative sizes leave the platform defaults.
        if (sendBufferSize > 0)
            socket.setSendBufferSize(sendBufferSize);
        //recv buffer
        int recvBufferSize = Configuration.getRecvBufferSize();
        if (recvBufferSize > 0)
            socket.setReceiveBufferSize(recvBufferSize);
    }
	@Override
	public synchronized Future close() {
        DefaultFuture future = new DefaultFuture(this, true);
        // Cleared first so the receive loop stops.
        started = false;
        if (null != socket) {
        	try{
        		// Closing the socket makes a blocked read in RecvThread fail.
        		socket.close();
        	}catch(Exception e){
        		this.dispatchException(e);
        	}
        	//inform the session is closed
            this.getSessionFilterChain(false).sessionClosed();
            socket = null;
        }
        return future;
	}
	
	class RecvThread extends Thread{
		@Override
		public void run() {
			//  receive packet loop
			while(started){
				try{
	                // Each read gets a new buffer, so every packet owns its data.
	                Buffer currentRecvBuffer = BufferFactory.allocate(getReadPacketSize());
	                //put the data into buffer
	                ByteBuffer bbuffer = currentRecvBuffer.asByteBuffer();
	                byte [] data = new byte[getReadPacketSize()];
	                int readCount = inputStream.read(data);
	                // -1 means the peer closed the stream. It is treated like an error so the
	                // session closes.
	                if(readCount == -1){
	                	throw new java.io.IOException();
	                }
	                bbuffer.put(data,0,readCount);
	                // The limit is set to where the put ended, so the packet exposes only the
	                // bytes just read.
	                currentRecvBuffer.limit(bbuffer.position());
	                // inform the packet received
	                getSessionFilterChain(false).packetReceived(
	                        new DefaultPacket(currentRecvBuffer, null));
	                // Stop if the session was closed while the packet was being handled; close()
	                // has then cleared the socket.
	                Socket current = socket;
	                if(current == null || current.isClosed()){
	                	return;
	                }
                } catch (IOException e) {
                    // TCP had error,close tcp client
                    dispatchException(e);
                    // close the peer
                    close();
                    return;
                }
                // A 10 ms pause between reads. An interrupt is ignored, and the loop runs on while
                // started.
                try {
                	//wait for a moment
					sleep(10);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
