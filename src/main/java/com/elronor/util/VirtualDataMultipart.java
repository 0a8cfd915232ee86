package com.elronor.util;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * A <code>VirtualDataMultipart</code> is a chain of {@link VirtualData} objects.
 * Additional <code>VirtualData</code> objects can be added to the chain as the
 * parts of a multipart are built.
 */
public class VirtualDataMultipart extends VirtualData{

    protected Vector virtualDatas = new Vector();

    protected long startPos;
    protected long endPos;

    static final long serialVersionUID = 1908211799381543397L;

    /**
     * Creates a new <code>VirtualData</code> object to handle the data of a Multipart.
     */
    public VirtualDataMultipart() {
        super();
        _readPos = 0;
    }

    /**
     * Creates a new <code>VirtualData</code> object to handle the data of a multipart
     * given an array of virtual datas.
     * @param virtualDataArray array of virtual datas
     */
    public VirtualDataMultipart(VirtualData[] virtualDataArray) {
        this();
        for (int i = 0; i <virtualDataArray.length; ++i) {
            virtualDatas.addElement(virtualDataArray[i]);
        }
    }

    /**
     * Creates a new <code>VirtualData</code> object to handle the data of a multipart
     * given a vector of virtual datas.
     * @param virtualDataVector vector of virtual datas.
     */
    public VirtualDataMultipart(Vector virtualDataVector) {
        this();
        virtualDatas = virtualDataVector;
    }

    /**
     * Appends a <code>VirtualData</code> object to the end of the chain.
     * @param virtualData <code>VirtualData</code> object to append.
     */
    public void addVirtualData(VirtualData virtualData) {
        virtualDatas.addElement(virtualData);
    }

    /**
     * Gets the first <code>VirtualData</code> object in the multipart chain.
     * @return the first <code>VirtualData</code> in the chain
     * @throws NoSuchElementException if the multipart chain is empty.
     */
    public VirtualData firstVirtualData() throws NoSuchElementException {
        return (VirtualData)virtualDatas.firstElement();
    }

    /**
     * {@inheritDoc}
     * @see VirtualData#free()
     */
    public void free() {
        for (int i = 0; i < this.size(); ++i) {
            VirtualData vd = this.virtualDataAt(i);
            vd.free();
        }
        this.virtualDatas = new Vector();
        _readPos = 0;
    }

    /**
     * Returns the index for which data of virtual data has position.
     * NOTE: This function is intentionally INAcessible to classes outside of
     * VirtualData and subclasses.
     */
    protected int indexForPosition(long position) {
        startPos = 0;
        endPos = 0;

        for (int i = 0; i < this.size(); ++i) {

            VirtualData vd = virtualDataAt(i);
            endPos += vd.length();

            if (position < endPos) {
                return i;
            }

            startPos += vd.length();

        }
        return -1;  // Invalid position!
    }

    /**
     * Adds a given <code>VirtualData</code> object at a given index.  This shifts elements
     * by one to the right.
     * @param virtualData <code>VirtualData</code> object to add to the chain.
     * @param index what index to add at.
     */
    public void insertVirtualDataAt(VirtualData virtualData, int index) {
        virtualDatas.insertElementAt(virtualData, index);
    }

    /**
     * Gets the last <code>VirtualData</code> object in the chain of <code>VirtualData</code>'s.
     * @return the last <code>VirtualData</code> in the chain.
     * @throws NoSuchElementException if the <code>VirtualData</code> chain is empty.
     */
    public VirtualData lastVirtualData() throws NoSuchElementException {
        return (VirtualData)virtualDatas.lastElement();
    }

    /**
     * Gets the length (in bytes) of this VirtualData object.
     */
    public long length() {
        long dataLength = 0L;

        for (int i = 0; i < virtualDatas.size(); i++) {
            dataLength += virtualDataAt(i).length();
        }

        return dataLength;
    }

    /**
     * @see VirtualData#overWrite(long, int)
     */
    public void overWrite(long position, int b) throws IOException {

        if (position >= length()) {
            return;
        }

        int index = indexForPosition(position);

        if (index >= 0) {
            VirtualData vd = virtualDataAt(index);
            vd.overWrite(position - startPos, b);
        }

    }

    /**
     * @see VirtualData#read()
     */
    public int read() {

        if (isEOF()) {
            return -1;
        }

        int byteReturned;
        int index = indexForPosition(_readPos);

        if (index == -1) {
            return -1;  // EOF!
        }

        VirtualData vd = virtualDataAt(index);
        vd.setReadPosMarker(_readPos - startPos);    // Mark the right spot for reading
        byteReturned = vd.read();

        // Increment our read position...
        if (byteReturned != -1) {
            _readPos++;
        }

        return byteReturned;
    }

    /**
     * @see VirtualData#read(byte[], int, int)
     */
    public synchronized int read(byte[] buffer, int offset, int length) {

        if (isEOF()) {
            return -1;
        }

        int toConsume = (int)Math.min((long)length, (length() - _readPos));
        int totalConsumed = 0;

        int curIndex = indexForPosition(_readPos);
        int bytesRead;
        long sizeNeeded;

        if (curIndex == -1) {
            return -1;  // EOF!
        }

        while (toConsume > 0 && curIndex < this.size()) {

            VirtualData vd = virtualDataAt(curIndex);
            vd.setReadPosMarker(_readPos - startPos);
            sizeNeeded = Math.min(
                    toConsume,
                    vd.length() - vd.getReadPosMarker());
            bytesRead = vd.read(buffer, offset, (int)sizeNeeded);

            if (bytesRead == -1) {
                if (totalConsumed == 0) {
                    totalConsumed = -1;
                }
                break;
            }

            offset  += bytesRead;
            totalConsumed += bytesRead;
            _readPos  += bytesRead;
            toConsume -= bytesRead;

            if (bytesRead != sizeNeeded) {
                break;
            }

            startPos += vd.length();
            curIndex++;

        }

        return totalConsumed;

    }

    /**
     * @see VirtualData#removeBytes(long)
     */
    public void removeBytes(long numberOfBytes) {
        long amountToRemove;
        int index = this.size();
        while(numberOfBytes > 0 && index-- > 0) {
            amountToRemove = Math.min(numberOfBytes, virtualDataAt(index).length());
            (virtualDataAt(index)).removeBytes(amountToRemove);
            numberOfBytes -= amountToRemove;
        }
    }

    /**
     * Removes the <code>VirtualData</code> object at a given index from the chain.  This
     * will shift subsequent <code>VirtualData</code> objects to the left by one.
     * @param index index to remove the <code>VirtualData</code> from.
     */
    public void removeVirtualDataAt(int index){
        virtualDatas.removeElementAt(index);
    }

    /**
     * @see VirtualData#reset()
     */
    public void reset() {
        for (int i = 0; i < this.size(); i++) {

            VirtualData vd = virtualDataAt(i);
            vd.reset();

        }
        _readPos = 0;
    }

    /**
     * Replaces the <code>VirtualData</code> object at <code>index</code> with
     * <code>virtualData</code>
     * @param virtualData replacement object.
     * @param index Which <code>VirtualData</code> object to replace.
     */
    public void setVirtualDataAt(VirtualData virtualData, int index){
        virtualDatas.setElementAt(virtualData, index);
    }

    /**
     * Gets the number of <code>VirtualData</code> objects in this multipart.
     * @return the number of <code>VirtualData</code> objects in this multipart.
     */
    public int size() {
        return virtualDatas.size();
    }

    /**
     * Gets the <code>VirtualData</code> stored at a given index within this multipart.
     * @param index index of the requested <code>VirtualData</code> object.
     * @return the requested <code>VirtualData</code> object.
     */
    public VirtualData virtualDataAt(int index) {
        return (VirtualData)virtualDatas.get(index);
    }

    /**
     * @see VirtualData#write(byte[], int, int)
     */
    public void write(byte[] buf, int offset, int numBytes) throws IOException {
        try {
                lastVirtualData().write(buf, offset, numBytes);
        }
        catch (NoSuchElementException nse) {
                IOException ioe = new IOException(VirtualDataMultipart.errorMessage);
                ioe.initCause(nse);
                throw ioe;
        }
    }

    /**
     * @see VirtualData#write(int)
     */
    public void write(int b) throws IOException {
        try {
                lastVirtualData().write(b);
        }
        catch (NoSuchElementException nse) {
        }
    }

    /**
     * Closes the overflow of every <code>VirtualData</code> in the chain.
     */
    public void closeOverflow() throws IOException {
        for (int i = 0; i < this.size(); i++) {

            VirtualData vd = virtualDataAt(i);
            vd.closeOverflow();

        }
    }

    private static String errorMessage = VirtualDataMultipart.decodeString(VirtualDataMultipart.stringToChars(""));

    private static char[] stringToChars(String in)
    {
        char[] data = in.toCharArray();
        if (data.length == 1)
        {
            data[0] ^= '0';
        }
        return data;
    }

    private static String decodeString(char[] in)
    {
        // decode the string
        char[] ba = in;
        for (int ix = 0, fx = ba.length; ix < fx; ix++)
        {
            switch (ix % 5)
            {
                case 0: ba[ix] ^= '1'; break;
                case 1: ba[ix] ^= 'J'; break;
                case 2: ba[ix] ^= ','; break;
                case 3: ba[ix] ^= '('; break;
                default: ba[ix] ^= '0'; break;
            }
        }
        return new String(ba).intern();
    }
}
