/*
 * Measures how far the local clock differs from an SNTP server, using one UDP exchange. syncTime
 * stamps the local send time into a 48-byte request and reads the reply into the same buffer. It
 * converts the server timestamps with readNtpTime and stores the result in offset, which getOffset
 * returns and which stays 0 until a sync succeeds.
 */
package com.talmetec.cache;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient {
    private long offset;
    public long getOffset() {
        return offset;
    }
    public boolean syncTime(String host, int timeout) {

        DatagramSocket udp = null;
        try{
            udp = new DatagramSocket();
            udp.setSoTimeout(timeout);
            InetAddress hostIp = InetAddress.getByName(host);
            byte[] buf = new byte[48];
            DatagramPacket out = new DatagramPacket(buf, buf.length, hostIp, 123);
            buf[0] = 0x1B;
            long sendTime = System.currentTimeMillis();
            // Elapsed realtime is monotonic, so receiveTime is derived from it and a wall-clock
            // change during the exchange does not skew the result.
            long elapsedTime = SystemClock.elapsedRealtime();
            writeTimestamp(buf, 40, sendTime);
            udp.send(out);
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            udp.receive(in);

            long receiveTime = sendTime + (SystemClock.elapsedRealtime() - elapsedTime);
            // Offsets 24, 32 and 40 hold the echoed send time, the server's receive time and its
            // transmit time. With t0 1000, t1 1600, t2 1610 and receiveTime 1100 the offset is
            // (600 + 510) / 2 = 555 ms.
            long t0 = readNtpTime(buf, 24);
            long t1 = readNtpTime(buf, 32);
            long t2 = readNtpTime(buf, 40);
            // clock offset = ((T2 - T1) + (T3 - T4)) / 2
            offset = (t1 - t0 + (t2 - receiveTime)) / 2;
        }catch (Exception e){
            // Timeouts, lookup failures and socket errors all return false and leave offset
            // unchanged.
            return false;
        }finally {
            if (udp != null){
                udp.close();
            }
        }

        return true;
    }

    private long readTimestamp(byte[] buf, int offset) {
        long seconds = unsigned(buf[offset]) << 24;
        seconds += unsigned(buf[offset + 1]) << 16;
        seconds += unsigned(buf[offset + 2]) << 8;
        seconds += unsigned(buf[offset +3]);
        return seconds;
    }
    private long unsigned(int b){
        // Maps a sign-extended byte to 0..255: -1 has bit 128 set and becomes 127 + 128 = 255.
        return (b & 128) == 128 ? (b & 127) +128 : b;
    }

    private long readNtpTime(byte[] buf, int offset) {
        long fraction = readTimestamp(buf, offset + 4);
        // Seconds since the NTP epoch are shifted to the Unix epoch, and the 32-bit fraction is
        // scaled to milliseconds, so 0x80000000 gives 500.
        return ((readTimestamp(buf, offset) - 2208988800L) * 1000) + (1000 * fraction / 0x100000000L);
    }
    private void writeTimestamp(byte[] buf, int offset, long time){
        long seconds = time / 1000L;
        long milliseconds = time - seconds *1000L;
        seconds += 2208988800L;
        buf[offset++] = (byte) (seconds >> 24);
        buf[offset++] = (byte) (seconds >> 16);
        buf[offset++] = (byte) (seconds >> 8);
        buf[offset++] = (byte) (seconds >> 0);

        // 500 ms becomes 0x80000000; only the top three fraction bytes are written, and the last
        // byte is random.
        long fraction = milliseconds * 0x100000000L / 1000L;
        buf[offset++] = (byte) (fraction >> 24);
        buf[offset++] = (byte) (fraction >> 16);
        buf[offset++] = (byte) (fraction >> 8);
        buf[offset++] = (byte) (Math.random() * 255);
    }
}
