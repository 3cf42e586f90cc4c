/*
 * Encodes an SSID and password into a list of integers that the class comment describes as UDP
 * broadcast packet lengths. The constructor does all the encoding into mEncodedData.
 * getEncodedData copies that list into an int array, and getRandomChar returns the random byte
 * placed between the password and the SSID. Each round appends a leading block, a magic block and
 * 15 prefix-plus-sequence blocks, and the whole round runs 5 times. crc8 supplies the checksums.
 */
package cn.com.cynoro.networkconfig.airkiss;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;

/**
 * AirKiss 编码：把 wifi 密码、随机字符和 ssid 编码为一串 UDP 广播包的长度。
 * 顺序：引导码(1,2,3,4) x50，magic code(总长度、ssid crc8) x20，然后重复 15 次
 * [prefix code(密码长度及其 crc8) + 每 4 字节一个 sequence(crc8、序号、数据|0x100)]，整体重复 5 次。
 * 设备收到后回复的数据用随机字符做异或。
 */
public class AirKissEncoder {
    /**
     * Presized to 2 << 14, which is 32768 entries.
     */
    private final ArrayList<Integer> mEncodedData = new ArrayList<>(2 << 14);
    private final char mRandomChar;

    public AirKissEncoder(String ssid, String password) {
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] pwdBytes = (password == null ? "" : password).getBytes(StandardCharsets.UTF_8);
        // nextInt(0x7F) yields a value from 0 to 126.
        mRandomChar = (char) new Random().nextInt(0x7F);
        // 数据 = 密码 + 随机字符 + ssid
        byte[] data = new byte[pwdBytes.length + 1 + ssidBytes.length];
        // For password "ab" and SSID "x", data is [a, b, r, x], where r is the random byte, so its
        // length is 4.
        System.arraycopy(pwdBytes, 0, data, 0, pwdBytes.length);
        data[pwdBytes.length] = (byte) mRandomChar;
        System.arraycopy(ssidBytes, 0, data, pwdBytes.length + 1, ssidBytes.length);

        // Each repetition appends 4 + 2*ceil(L/4) + L values. With L = 4 that is 10, so 150 per
        // round. Adding 200 leading and 80 magic values gives 430 per round, and 2150 after 5
        // rounds.
        for (int times = 0; times < 5; times++) {
            leadingPart();
            magicCode(data.length, ssidBytes);
            for (int i = 0; i < 15; i++) {
                prefixCode(pwdBytes.length);
                int index = 0;
                // Splits data into 4-byte chunks. With L = 10, the chunks are 4, 4 and 2 bytes,
                // with index 0, 1 and 2.
                for (int offset = 0; offset < data.length; offset += 4, index++) {
                    int len = Math.min(4, data.length - offset);
                    byte[] content = new byte[len];
                    System.arraycopy(data, offset, content, 0, len);
                    sequence(index, content);
                }
            }
        }
    }

    public int[] getEncodedData() {
        int[] result = new int[mEncodedData.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = mEncodedData.get(i);
        }
        return result;
    }

    public char getRandomChar() {
        return mRandomChar;
    }

    private void leadingPart() {
        for (int i = 0; i < 50; i++) {
            for (int j = 1; j <= 4; j++) {
                mEncodedData.add(j);
            }
        }
    }

    private void magicCode(int length, byte[] ssid) {
        int crc8 = crc8(ssid);
        int[] magic = new int[4];
        // Each value's high nibble names the field and its low nibble carries 4 data bits. For
        // length 0x25, magic[0] is 2 and magic[1] is 0x15. For length 10, the high nibble 0 is
        // replaced by 0x08.
        magic[0] = (length >>> 4) & 0xF;
        if (magic[0] == 0) {
            magic[0] = 0x08;
        }
        magic[1] = 0x10 | (length & 0xF);
        magic[2] = 0x20 | ((crc8 >>> 4) & 0xF);
        magic[3] = 0x30 | (crc8 & 0xF);
        for (int i = 0; i < 20; i++) {
            for (int code : magic) {
                mEncodedData.add(code);
            }
        }
    }

    private void prefixCode(int pwdLength) {
        // The checksum covers the single byte of the password length.
        int crc8 = crc8(new byte[]{(byte) pwdLength});
        mEncodedData.add(0x40 | ((pwdLength >>> 4) & 0xF));
        mEncodedData.add(0x50 | (pwdLength & 0xF));
        mEncodedData.add(0x60 | ((crc8 >>> 4) & 0xF));
        mEncodedData.add(0x70 | (crc8 & 0xF));
    }

    private void sequence(int index, byte[] data) {
        byte[] content = new byte[data.length + 1];
        // The index is masked to 7 bits so that both it and the CRC fit under the 0x80 flag. Data
        // bytes are tagged with 0x100, which makes them 0x100 to 0x1FF, separate from control
        // values below 0x100.
        content[0] = (byte) (index & 0x7F);
        System.arraycopy(data, 0, content, 1, data.length);
        // The CRC covers the index byte followed by the chunk.
        mEncodedData.add(0x80 | (crc8(content) & 0x7F));
        mEncodedData.add(0x80 | (index & 0x7F));
        for (byte b : data) {
            mEncodedData.add((b & 0xFF) | 0x100);
        }
    }

    /** CRC8 (Dallas/Maxim, 多项式 0x31 反射 = 0x8C) */
    private static int crc8(byte[] data) {
        // Reflected CRC-8 with polynomial 0x8C, starting at 0, processing each byte least
        // significant bit first, with no final XOR. An empty array gives 0.
        int crc = 0;
        for (byte b : data) {
            int extract = b & 0xFF;
            for (int i = 0; i < 8; i++) {
                int sum = (crc ^ extract) & 0x01;
                crc >>>= 1;
                if (sum != 0) {
                    crc ^= 0x8C;
                }
                extract >>>= 1;
            }
        }
        return crc & 0xFF;
    }
}
