/*
 * Converts a PDU to and from a byte array laid out as a 2-byte header length, UTF-8 JSON headers
 * holding pduVer, pduID and pduType, a 2-byte block count, then each data block as a 4-byte length
 * followed by its bytes. toPDU moves a single position cursor forward through that layout, and
 * toByteArray builds the same layout by appending pieces in the same order. The two methods must
 * agree on field order and widths. The getX helpers read a block's string value and return zero,
 * false or an empty string when the block is empty or the text does not parse.
 */
package com.lorsato.w.pdu;

import com.lorsato.w.utils.ArrayUtil;
import com.lorsato.w.utils.ByteArrayUtil;
import com.lorsato.w.utils.Validator;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PDUUtil {

	/**
	 * These widths are used only by toPDU, so they must match what shortToByteArray and
	 * intToByteArray produce in toByteArray.
	 */
	private final static byte HEADERS_SIZE_LABLE = 2;			// Headers的Size标识长度
	private final static byte PDU_DATA_ARRAY_SIZE_LABLE = 2;	// PDUDataArray的Size标识的长度
	private final static byte PDU_DATA_BLOCK_SIZE_LABLE = 4;	// PDUDataBlock的Size标识的长度


	/**
	 * byte[]数据转换为PDU对象
	 * 数据结构：Headers{[Header], [Header], ...}
	 */
	public static PDU toPDU(byte[] _bytes) {
		// Stays null when the header length is not positive or is larger than the remaining bytes,
		// so the caller gets null for those inputs.
		PDU pdu = null;

		int position = 0;

		// Fewer than two bytes cannot hold the header length, so this returns null before any byte
		// is indexed.
		if (_bytes == null || _bytes.length < HEADERS_SIZE_LABLE) {
			return null;
		}

    	// 1-2byte Headers Size
    	byte[] bytesHeadersSize = {_bytes[position], _bytes[position + 1]};
    	// A Java short is signed, so a decoded value of 32768 or more comes out negative and fails
    	// the check below.
    	short headersSize = ByteArrayUtil.bytesToShort(bytesHeadersSize);
		position += HEADERS_SIZE_LABLE;
		// Example: a 20-byte array with headersSize 15 needs 2 + 15 = 17 bytes, so it is accepted;
		// headersSize 19 would need 21 bytes and leaves pdu null.
		if (headersSize > 0 && _bytes.length >= position + headersSize) {
			pdu = new PDU();

			// Json Headers
			byte[] bytesJSONHeaders = new byte[headersSize];
			System.arraycopy(_bytes, position, bytesJSONHeaders, 0, headersSize);
			position += headersSize;

			try {
				// Keys missing from the JSON leave the PDU's own defaults in place. The
				// IOException catch covers the unsupported-encoding case of this String
				// constructor.
				JSONObject jsonHeaders = (JSONObject)new JSONTokener(new String(bytesJSONHeaders, "UTF-8")).nextValue();
				if (jsonHeaders.has("pduVer")) {
					pdu.setPduVer(jsonHeaders.getInt("pduVer"));
				}

				if (jsonHeaders.has("pduID")) {
					pdu.setPduID(jsonHeaders.getInt("pduID"));
				}

				if (jsonHeaders.has("pduType")) {
					pdu.setPduType(jsonHeaders.getInt("pduType"));
				}

				// If the buffer ends right after the headers, setPduData is never called.
				if (_bytes.length >= position + PDU_DATA_ARRAY_SIZE_LABLE) {

					PDUDataBlock[] pduDataArray = null;
					// 1-2byte PDUDataBlock[] Size
					byte[] bytesPduDataArraySize = {_bytes[position], _bytes[position + 1]};
					short pduDataArraySize = ByteArrayUtil.bytesToShort(bytesPduDataArraySize);
					// A count of zero or less does not advance past the count, and setPduData then
					// receives null.
					if (pduDataArraySize > 0) {
						position += PDU_DATA_ARRAY_SIZE_LABLE;

						int totalSize = _bytes.length;
						pduDataArray = new PDUDataBlock[pduDataArraySize];
						int ii = 0;
						byte[] bytesPduDataBlockSize = new byte[PDU_DATA_BLOCK_SIZE_LABLE];
						// Every byte after the count must belong to a block. The method returns
						// null if more blocks appear than the count allows or if a trailing piece
						// is shorter than 4 bytes. If there are fewer blocks than the count, the
						// unused slots stay null.
						while (position < totalSize) {
							if (ii >= pduDataArraySize || totalSize - position < PDU_DATA_BLOCK_SIZE_LABLE) {
								return null;
							}
							// PDUDataBlock Size
							System.arraycopy(_bytes, position, bytesPduDataBlockSize, 0, PDU_DATA_BLOCK_SIZE_LABLE);
							position += PDU_DATA_BLOCK_SIZE_LABLE;
							int pduDataBlockSize = ByteArrayUtil.bytesToInt(bytesPduDataBlockSize);

							// A zero or negative length gives an empty PDUDataBlock and consumes
							// only the 4 length bytes.
							if (pduDataBlockSize > 0) {
								// Example: totalSize 30 and position 24 after the length leaves 6
								// bytes, so a declared size of 8 returns null.
								if (pduDataBlockSize > totalSize - position) {
									return null;
								}
								byte[] bytesDataBlock = new byte[pduDataBlockSize];
								System.arraycopy(_bytes, position, bytesDataBlock, 0, pduDataBlockSize);
								position += pduDataBlockSize;
								pduDataArray[ii++] = new PDUDataBlock(bytesDataBlock);
							} else {
								pduDataArray[ii++] = new PDUDataBlock();
							}
						}
					}

					pdu.setPduData(pduDataArray);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return pdu;
	}

	/**
	 * PDU对象转换为byte[]数据
	 * 数据结构：Headers{[Header], [Header], ...}
	 */
	public static byte[] toByteArray(PDU _pdu) {
		// If an exception occurs, whatever was appended so far is returned, which may be an empty
		// array.
		byte[] bytes = new byte[0];

		try {
			// Json Headers
			JSONObject jsonHeaders = new JSONObject();
			// These keys must be the same as the ones toPDU checks with has().
			jsonHeaders.put("pduVer", _pdu.getPduVer());
			jsonHeaders.put("pduID", _pdu.getPduID());
			jsonHeaders.put("pduType", _pdu.getPduType());

			byte[] bytesHeaders = jsonHeaders.toString().getBytes("UTF-8");

			// Headers Size Content
			byte[] bytesHeadersSize = ByteArrayUtil.shortToByteArray((short)bytesHeaders.length);

			// Headers Content
			bytes = ArrayUtil.append(bytes, bytesHeadersSize);
			bytes = ArrayUtil.append(bytes, bytesHeaders);

			// PDUDataArray Size
			if (_pdu.getPduData() != null) {
				// Data Header Size Content
				bytes = ArrayUtil.append(bytes, ByteArrayUtil.shortToByteArray((short)(_pdu.getPduData().length)));

				// Data Block Content
				byte[] bytesDataBlock;
				for (PDUDataBlock pduDataBlock : _pdu.getPduData()) {
					// Example: blocks "12" and "abc" are written as count 2, then 4 length bytes
					// plus 2 bytes, then 4 length bytes plus 3 bytes.
					bytesDataBlock = pduDataBlock.getValueOfBytes();

					// Data Block Size Content
					bytes = ArrayUtil.append(bytes, ByteArrayUtil.intToByteArray(bytesDataBlock.length));

					// Data Block Content
					bytes = ArrayUtil.append(bytes, bytesDataBlock);
				}
			} else {
				// Data Header Size Content
				bytes = ArrayUtil.append(bytes, ByteArrayUtil.shortToByteArray((short)0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return bytes;
	}

	/**
	 * 获取PDUDataBlock[]的真实数据长度
	 */
	public static int getPDUDataLength(PDUDataBlock[] _dataBlocks) {
		// Adds up only the payload bytes and leaves out the length fields. The array and its
		// elements must be non-null, or the loop throws NullPointerException.
		int len = 0;
		for (PDUDataBlock dataBlock : _dataBlocks) {
			len += dataBlock.getValueOfBytes().length;
		}
		return len;
	}

	/**
	 * 获取String
	 */
	public static String getString(PDUDataBlock _dataBlock) {
		String temp;
		// A block that Validator.isEmpty reports as empty gives "" and not null.
		if (Validator.isEmpty(_dataBlock)) {
			temp = "";
		} else {
			try {
				temp = _dataBlock.getValueOfString();
			} catch (NumberFormatException _e) {
				temp = "";
				_e.printStackTrace();
			}
		}

		return temp;
	}

	/**
	 * 获取Long型数据
	 */
	public static long getLong(PDUDataBlock _dataBlock) {
		// Returns 0 for an empty block or text that is not a long, for example "12a".
		long temp = 0;
		if (!Validator.isEmpty(_dataBlock)) {
			try {
				temp = Long.parseLong(_dataBlock.getValueOfString());
			} catch (NumberFormatException _e) {
				_e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * 获取布尔值
	 */
	public static boolean getBoolean(PDUDataBlock _dataBlock) {
		boolean b = false;
		if (!Validator.isEmpty(_dataBlock)) {
			try {
				String temp = _dataBlock.getValueOfString();
				// Only "1", or "true" in any letter case, gives true; "yes" and "0" both give
				// false.
				if ("1".equals(temp) || "true".equalsIgnoreCase(temp)) {
					b = true;
				}
			} catch (NumberFormatException _e) {
				_e.printStackTrace();
			}
		}

		return b;
	}

	/**
	 * 获取Byte型数据
	 */
	public static byte getByte(PDUDataBlock _dataBlock) {
		byte temp = 0;
		if (!Validator.isEmpty(_dataBlock)) {
			try {
				// parseByte accepts only -128 to 127, so "200" throws and the method returns 0.
				temp = Byte.parseByte(_dataBlock.getValueOfString());
			} catch (NumberFormatException _e) {
				_e.printStackTrace();
			}
		}

		return temp;
	}

	/**
	 * 获取Int型数据
	 */
	public static int getInt(PDUDataBlock _dataBlock) {
		int temp = 0;
		if (!Validator.isEmpty(_dataBlock)) {
			try {
				// Text outside the int range, or with a decimal point such as "1.5", returns 0.
				temp = Integer.parseInt(_dataBlock.getValueOfString());
			} catch (NumberFormatException _e) {
				_e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * 获取Float型数据
	 */
	public static float getFloat(PDUDataBlock _dataBlock) {
		float temp = 0.0f;
		if (!Validator.isEmpty(_dataBlock)) {
			try {
				temp = Float.parseFloat(_dataBlock.getValueOfString());
			} catch (NumberFormatException _e) {
				_e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * 获取Double型数据
	 */
	public static double getDouble(PDUDataBlock _dataBlock) {
		// The float literal widens to 0.0, which is the value returned on empty or unparsable
		// input.
		double temp = 0f;
		if (!Validator.isEmpty(_dataBlock)) {
			try {
				temp = Double.parseDouble(_dataBlock.getValueOfString());
			} catch (NumberFormatException _e) {
				_e.printStackTrace();
			}
		}
		return temp;
	}

    /**
     * PDUDataBlock[] 转换为 String[]
     */
    public static String[] convert2Strings(PDUDataBlock[] _dataBlocks) {
        // A null or empty input gives a zero-length array, never null.
        String[] data = new String[0];

        if (_dataBlocks != null && _dataBlocks.length > 0) {
            data = new String[_dataBlocks.length];
            for (int i = 0; i < _dataBlocks.length; i++) {
                data[i] = _dataBlocks[i].getValueOfString();
            }
        }

        return data;
    }

    public static void main(String[] _args) {

	}
}
