/*
 * Holds byte-array entries that only same-package code can append, through hardAddOtherData; the
 * public addOtherData and toData7 throw IllegalArgumentException.
 */
package galderio.netSound.structures;

import galderio.netSound.NetSoundException;

public class ReadOnlyOtherDataList extends OtherDataList {
    @Override
    void hardAddOtherData(byte[] data) {
        _list.add(data);
    }

    @Override
    public void addOtherData(byte[] data) {
        throw new IllegalArgumentException("Cannot use for read-only Other data");
    }
    
    @Override
    public byte[] toData7() throws NetSoundException {
        throw new IllegalArgumentException("Cannot use for read-only Other data");
    }
}
