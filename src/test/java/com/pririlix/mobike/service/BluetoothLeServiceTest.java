/*
 * Checks the lock service's frame encryption. A fixed 16-byte key is copied into the shared static
 * key array, so it stays set for any later code in the same JVM. The service then connects to a
 * shadowed GATT offering the lock's service. A written frame must reach the GATT as the AES
 * encryption of that frame under the key. Decrypt must invert the write, and must return null for
 * lengths that are not whole 16-byte blocks, here 15 and 20.
 */
package com.pririlix.mobike.service;

import android.bluetooth.BluetoothGatt;

import com.pririlix.mobike.RideTest;
import com.pririlix.mobike.utils.SampleGattAttributes;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BluetoothLeServiceTest extends RideTest {
    private static final String MAC = "AA:BB:CC:DD:EE:FF";

    @Test
    public void framesGoOutAesEncryptedAndOnlyWholeBlocksDecrypt() throws Exception {
        byte[] key = bytes("-12,101,7,-88,33,64,-5,19,120,-77,2,58,-100,91,14,-33");
        System.arraycopy(key, 0, SampleGattAttributes.key, 0, 16);
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        service.connect(MAC);
        BluetoothGatt gatt = gatt(MAC);
        shadowOf(gatt).addDiscoverableService(lock());
        shadowOf(gatt).notifyConnection(MAC);

        byte[] open = frame(5, 1, 6, 1, 2, 3, 4, 5, 6, 0x11, 0x22, 0x33, 0x44);
        service.writeCharacteristic(open);
        byte[] sent = shadowOf(gatt).getLatestWrittenBytes();
        assertArrayEquals(aes(open, key), sent);    // what the lock's AES-128/ECB reads
        assertArrayEquals(open, BluetoothLeService.Decrypt(sent, key));
        assertNull(BluetoothLeService.Decrypt(Arrays.copyOf(sent, 15), key));
        assertNull(BluetoothLeService.Decrypt(Arrays.copyOf(sent, 20), key));
    }
}
