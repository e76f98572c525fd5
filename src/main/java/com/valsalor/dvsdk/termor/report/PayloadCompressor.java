package com.valsalor.dvsdk.termor.report;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.GZIPOutputStream;

public class PayloadCompressor {
    /**
     * Output is a 4-byte little-endian prefix holding data.length(), then the gzip stream.
     * Example: a 300-char string starts 2C 01 00 00.
     */
    public byte[] compress(String data) throws IOException {
        // Set the length to the buffer.
        byte[] lengthBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length()).array();

        //Create output stream.
        ByteArrayOutputStream os = new ByteArrayOutputStream(data.length());

        //Create GZIPOutputStream stream object.
        GZIPOutputStream gos = new GZIPOutputStream(os);

        //Compress the data
        gos.write(data.getBytes());

        //Terminate the compressed data.
        gos.close();

        // gos.close() writes the gzip trailer, so toByteArray must come after it.
        os.close();

        // Copy the buffer at the beginning of the gzip payload.
        byte[] compressedData = new byte[os.toByteArray().length+4];
        System.arraycopy(lengthBuffer,0,compressedData,0,4);
        System.arraycopy(os.toByteArray(),0,compressedData,4,os.toByteArray().length);

        return compressedData;
    }
}
