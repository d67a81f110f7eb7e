/*
 * Checks that PDUs survive PDUUtil, PDUCipher and ZipUtil whole and that lengths are big-endian.
 * Damaged or cut input must yield null rather than an exception, and the string cipher must give
 * URL-safe text. send and receive apply the steps in opposite orders.
 */
package com.lorsato.w.pdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lorsato.w.utils.ZipUtil;

import org.junit.Test;

/**
 * The wire rules every job rests on: a PDU laid out by PDUUtil, encrypted by PDUCipher and
 * compressed by ZipUtil, as LorsaToWebSocketClient.doSend sends it and onMessage reads it; and the
 * text form of the cipher that carries passwords in URLs.
 */
public class ProtocolRulesTest {

	private final PDUCipher cipher = new PDUCipher();
	private final ZipUtil zip = new ZipUtil();

	private byte[] send(PDU _pdu) {
		return zip.compress(cipher.encrypt(PDUUtil.toByteArray(_pdu)));
	}

	private PDU receive(byte[] _frame) {
		return PDUUtil.toPDU(cipher.decrypt(zip.decompress(_frame)));
	}

	@Test
	public void pduSurvivesTheSocketRoundTrip() {
		// Over 65535 bytes, so the block length needs more than two bytes; i * 31 makes the bytes
		// vary.
		byte[] image = new byte[70000];
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) (i * 31);
		}
		PDU pdu = new PDU(67, 12, 1100, new PDUDataBlock[] { new PDUDataBlock("2"), new PDUDataBlock("张三 ok"),
				new PDUDataBlock(), new PDUDataBlock(image) });

		PDU back = receive(send(pdu));

		assertNotNull(back);
		assertEquals(67, back.getPduVer());
		assertEquals(12, back.getPduID());
		assertEquals(1100, back.getPduType());
		assertEquals(4, back.getPduData().length);
		assertEquals(2, PDUUtil.getInt(back.getPduData()[0]));
		assertEquals("张三 ok", PDUUtil.getString(back.getPduData()[1]));
		assertEquals("", PDUUtil.getString(back.getPduData()[2]));
		assertArrayEquals(image, back.getPduData()[3].getValueOfBytes());
	}

	@Test
	public void lengthsAreWrittenBigEndian() {
		byte[] block = new byte[300];
		byte[] bytes = PDUUtil.toByteArray(new PDU(1, 2, 3, new PDUDataBlock[] { new PDUDataBlock(block) }));
		// The first two bytes give the header length, high byte first; the block count follows the
		// header.
		int headerLength = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
		int at = 2 + headerLength;
		// block count 1, then block length 300 = 0x0000012C
		assertArrayEquals(new byte[] { 0, 1, 0, 0, 1, 0x2C }, java.util.Arrays.copyOfRange(bytes, at, at + 6));
		// Nothing trails the data: 2 + header + 2 count bytes + 4 length bytes + 300.
		assertEquals(at + 6 + 300, bytes.length);
	}

	@Test
	public void damagedFramesGiveNoPdu() {
		byte[] frame = cipher.encrypt(PDUUtil.toByteArray(new PDU(1, 2, 3, new String[] { "x" })));
		// One flipped bit in the ciphertext must end in null, whether decrypt or toPDU is the step
		// that rejects it.
		frame[frame.length - 1] ^= 1;
		assertNull(PDUUtil.toPDU(cipher.decrypt(frame)));
		assertNull(cipher.decrypt(new byte[] { 1, 2, 3 }));
		assertNull(cipher.decrypt((byte[]) null));
		// a block length pointing past the end rejects the whole input
		byte[] bytes = PDUUtil.toByteArray(new PDU(1, 2, 3, new String[] { "abcdef" }));
		assertNull(PDUUtil.toPDU(java.util.Arrays.copyOf(bytes, bytes.length - 1)));
	}

	@Test(timeout = 10000)
	public void truncatedFrameGivesNoPduAndReturns() {
		byte[] frame = send(new PDU(1, 2, 3, new String[] { "x" }));
		// Cutting six bytes off the compressed frame must make receive return null, not hang or
		// throw; the timeout catches a hang.
		assertNull(receive(java.util.Arrays.copyOf(frame, frame.length - 6)));
		// a complete stream that ends with nothing left to read is no truncation
		assertArrayEquals(new byte[0], zip.decompress(zip.compress(new byte[0])));
	}

	@Test
	public void passwordTextFormFitsAUrlAndRoundTrips() {
		String password = "p@ss+word/中文=";
		String encrypted = cipher.encrypt(password);
		// Only letters, digits, '_' and '-' may appear, so '@', '+', '/', '=' and Chinese must all
		// be encoded away.
		assertFalse(encrypted.matches(".*[^A-Za-z0-9_-].*"));
		// A fresh instance decrypts it, so the text form keeps no state in the encrypting cipher.
		assertEquals(password, new PDUCipher().decrypt(encrypted));
		assertNull(cipher.decrypt("not a cipher text"));
	}
}
