package com.brirebex.utils;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Simple SNTP client.
 */
public final class NtpClient 
{	
	/**
	 * The time value saved from the most recent successful NTP transaction.
	 */
	public long currentTime;
	public long syncElapsedTime;
	private long roundTripDelay;

    /**
     * Reads an unsigned 32 bit big endian number from the given offset in
     * the buffer.
     */
    private static long readUnsignedInt(byte[] data, int offset)
    {
        // Java bytes are signed. A byte with the top bit set is lifted into 128..255; for example,
        // -16 (0xF0) becomes 112 + 128 = 240.
        int byte0 = (data[offset]&0x80)==0x80?(data[offset]&0x7F) + 128:data[offset];
        int byte1 = (data[offset+1]&0x80)==0x80?(data[offset+1]&0x7F) + 128:data[offset+1];
        int byte2 = (data[offset+2]&0x80)==0x80?(data[offset+2]&0x7F) + 128:data[offset+2];
        int byte3 = (data[offset+3]&0x80)==0x80?(data[offset+3]&0x7F) + 128:data[offset+3];

        // The result lies in 0..4294967295. It is held in a long because an int would turn values
        // of 2^31 and above negative.
        return ((long)byte0 << 24)
               + ((long)byte1 << 16)
               + ((long)byte2 << 8)
               + (long)byte3;
    }
    
    /**
     * Reads the NTP time stamp at the given offset in the buffer and returns
     * it as a system time (milliseconds since January 1, 1970).
     */
    private static long readTimestamp(byte[] data, int offset)
    {
        // NTP seconds count from 1900, hence the subtraction of the offset below.
        long seconds = readUnsignedInt(data, offset);
        long fraction = readUnsignedInt(data, offset + 4);
        // The 32-bit fraction is scaled to milliseconds; for example, 0x80000000 gives 500 ms.
        return ((seconds - OFFSET_1900_TO_1970) * 1000)
               + ((fraction * 1000) / 0x100000000L);
    }
    	
	/**
	 * Sends an NTP request to the given host and processes the response.
	 *
	 * @param ntpHost       host name of the server.
	 * @return true if the transaction was successful.
	 */
	public boolean syncTime(String ntpHost)
	{
		boolean ok = false;
        DatagramSocket socket = null;
        byte[] buffer = new byte[NTP_PACKET_SIZE];
        
		try 
		{
			//Open a socket to the service 
	          socket = new DatagramSocket();
	          // Timeout in milliseconds. If no reply arrives within 10 s, receive throws, and the
	          // call returns false.
	          socket.setSoTimeout(10000);

	          InetAddress address = InetAddress.getByName(ntpHost);
	          // 123 is the standard NTP port. The same buffer serves as request and reply, so the
	          // reply overwrites the request bytes.
	          DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);

	            // set mode = 3 (client) and version = 3
	            // mode is in low 3 bits of first byte
	            // version is in bits 3-5 of first byte
	            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);
	            
	            //Set requestTime to current time
	            long requestTime = System.currentTimeMillis();
	            // The monotonic clock is used for the interval because changes to the wall clock
	            // do not affect it.
	            long requestSyncTime = SystemClock.elapsedRealtime();
	            
	            //Store the request time in the transmit time field of the packet
            	writeTimestamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            	
            	socket.send(request);
	            
	            // read the response
	            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
	                
	            // This blocks until a reply arrives or the 10 s timeout expires.
	            socket.receive(response);
	            
	            //get this time to set current time
	            long responseSyncTime = SystemClock.elapsedRealtime();
	            
	            // get the origination (client time transmitted to server)
	            long originateTime = readTimestamp(buffer, ORIGINATE_TIME_OFFSET);
	            // get the receive time (server time originally received)
	            long receiveTime = readTimestamp(buffer, RECEIVE_TIME_OFFSET);
	            // get the transmit time (server time)
	            long transmitTime = readTimestamp(buffer, TRANSMIT_TIME_OFFSET);

	            //Save the corrected current time and the system uptime of the response
	            currentTime = requestTime + (responseSyncTime - requestSyncTime);
	            // The standard offset formula ((T2 - T1) + (T3 - T4)) / 2, with T4 being the local
	            // estimate from the line above. Example: request at 1000, reply 100 ms later so T4
	            // = 1100, server receive 5050 and transmit 5060. The offset is (4050 + 3960) / 2 =
	            // 4005, so currentTime = 5105.
	            currentTime = currentTime + ((receiveTime - originateTime) + (transmitTime - (currentTime))) / 2;
	            // This pairs with currentTime: the current time is currentTime +
	            // (elapsedRealtime() - syncElapsedTime).
	            syncElapsedTime = responseSyncTime;

	            // The exchange time minus the server's processing time; in the example above, 100
	            // - 10 = 90 ms.
	            roundTripDelay = (responseSyncTime - requestSyncTime) - (transmitTime - receiveTime);

	            ok = true;
        }
		catch (Exception e) 
		{
			// Every failure lands here, including unknown host and timeout. The fields are
			// assigned only after the reply is parsed, so on failure they keep their previous
			// values.
			ok = false;
		}
		finally
		{
			if(socket != null)
			{
				socket.close();
			}
		}
		
		
		return ok;
	}
	

	
	/**
	 * current version of the protocol that indicates which version is in use
	 */
	private static final int NTP_VERSION	 			        = 3;

	/** 
	 * Mode indicating a client connection
	 */
	private static final int NTP_MODE_CLIENT 		            = 3;

	/**
	 * size of packet for the data needed
	 */
	private static final int NTP_PACKET_SIZE                    = 48;

	// offsets of the time stamps in the packet
	private static final int ORIGINATE_TIME_OFFSET = 24;
	/**
	 * Each timestamp is 8 bytes, so the last one ends at byte 48, which is NTP_PACKET_SIZE.
	 */
	private static final int RECEIVE_TIME_OFFSET = 32;
	private static final int TRANSMIT_TIME_OFFSET = 40;

	// number of seconds between Jan 1, 1900 and Jan 1, 1970
	// 70 years plus 17 leap days
	private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    /**
     * Writes system time (milliseconds since January 1, 1970) as an NTP time stamp
     * at the given offset in the buffer.
     */
    private static void writeTimestamp(byte[] buffer, int offset, long time)
    {
      // For example, 1500 ms splits into 1 s and 500 ms.
      long seconds = time / 1000L;
      long milliseconds = time - seconds * 1000L;
      seconds += OFFSET_1900_TO_1970;

      // write seconds in big endian format
      buffer[offset++] = (byte)(seconds >> 24);
      // After the offset is added, seconds exceed 2^31. The byte casts keep only the low 32 bits,
      // which is the unsigned NTP field.
      buffer[offset++] = (byte)(seconds >> 16);
      buffer[offset++] = (byte)(seconds >> 8);
      buffer[offset++] = (byte)(seconds >> 0);

      // This is the inverse of readTimestamp's scaling; for example, 500 ms gives 0x80000000.
      long fraction = milliseconds * 0x100000000L / 1000L;
      // write fraction in big endian format
      buffer[offset++] = (byte)(fraction >> 24);
      buffer[offset++] = (byte)(fraction >> 16);
      buffer[offset++] = (byte)(fraction >> 8);
      // low order bits should be random data
      buffer[offset++] = (byte)(Math.random() * 255.0);
    }
	
}
