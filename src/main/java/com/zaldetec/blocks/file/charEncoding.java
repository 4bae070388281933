/*
 * Guesses the charset of a byte array by checking, in order, a byte-order mark, an encoding
 * attribute in an XML declaration, known XML, HTML or XMP opening markers, and finally a fixed
 * list of charsets tried with a strict decoder. Only the first 100 bytes are decoded for the
 * marker checks, while every chosen charset is checked against the whole array through
 * encodingIsCorrect. getCharsetFor also sets the static hasErrors flag. Because that flag is one
 * shared field, a caller that reads it after another call has started may see that other call's
 * result.
 */
package com.zaldetec.blocks.file;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public class charEncoding {
	/** 检测到汉字乱码。 */
	public static boolean hasErrors;

	/** 本方法会根据BOM、或者xml头里的信息、或者内容、或者默认编码来确定字符集。 */
	public static String getCharsetFor(byte[] data){
		String charsetName = "";
		//xml头里声明了字符集（即使该字符集不被支持）
		boolean xmlCharsetFound = false;

		hasErrors = false;

		//探测长度最多为100个字节（一般能探测到哪个编码，用不到这么多字节。）
		int probeLength = data.length;

		if (probeLength > 100)
			probeLength = 100;

		byte[] probeBytes = new byte[probeLength];

		System.arraycopy(data, 0, probeBytes, 0, probeLength);

		String utf8String = convertToString(probeBytes, Charset.forName("UTF-8"));
		String utf16BEString = convertToString(probeBytes, Charset.forName("UTF-16BE"));
		String utf16LEString = convertToString(probeBytes, Charset.forName("UTF-16LE"));

		// Empty input returns "UTF-8" with hasErrors false; by this point the probe decodes have
		// already run on an empty array.
		if (data.length < 1)
			return "UTF-8";

		//（1）BOM检测。
		if (probeBytes.length >= 3){
			// Marks tested are EF BB BF for UTF-8, FE FF for UTF-16BE and FF FE for UTF-16LE. They
			// are only checked when at least 3 bytes were probed, so a 2-byte input holding just a
			// mark goes on to the later checks.
			if (probeBytes[0] == (byte)0xEF && probeBytes[1] == (byte)0xBB && probeBytes[2] == (byte)0xBF){
				hasErrors = false;
				charsetName = "UTF-8";
				if (!encodingIsCorrect(data, charsetName))
					hasErrors = true;
				return charsetName;
			}else if (probeBytes[0] == (byte)0xFE && probeBytes[1] == (byte)0xFF){
				hasErrors = false;
				charsetName = "UTF-16BE";
				if (!encodingIsCorrect(data, charsetName))
					hasErrors = true;
				return charsetName;
			}else if (probeBytes[0] == (byte)0xFF && probeBytes[1] == (byte)0xFE){
				hasErrors = false;
				charsetName = "UTF-16LE";
				if (!encodingIsCorrect(data, charsetName))
					hasErrors = true;
				return charsetName;
			}
		}

		//（2）在xml头里检测。
		String xmlString;

		if (utf8String.startsWith("<?xml "))
			xmlString = utf8String;
		else if (utf16BEString.startsWith("<?xml "))
			xmlString = utf16BEString;
		else if (utf16LEString.startsWith("<?xml "))
			xmlString = utf16LEString;
		else
			xmlString = "";

		if (!xmlString.equals("")){
			xmlString = xmlString.toLowerCase();
			// For «<?xml version="1.0" encoding="gbk"?>», index1 lands just after the quote that
			// follows "encoding" and index2 on the closing quote, giving "gbk". A single-quoted
			// value makes the first indexOf return -1, so index1 becomes 0 and the name stays "".
			if (xmlString.indexOf("encoding") > 0){
				int index1, index2;

				index1 = xmlString.indexOf("encoding");
				index1 = xmlString.indexOf("\"", index1) + 1;
				index2 = xmlString.indexOf("\"", index1);

				if (index2 > index1 && index2 > 0 && index1 > 0)
					charsetName = xmlString.substring(index1, index2);
				else
					charsetName = "";
			}else
				charsetName = "";
		}

		// cs.name() returns the canonical name, for example "GBK" for "gbk". An unsupported name
		// throws, the catch ignores it, and detection goes on with xmlCharsetFound left true.
		if (!charsetName.equals("")){
			xmlCharsetFound = true;
			hasErrors = false;
			try{
				Charset cs = Charset.forName(charsetName);		//抛出异常“不支持字符集”。
				if (!encodingIsCorrect(data, cs.name()))
					hasErrors = true;
				return cs.name();
			}catch(Exception ex){ }
		}

		//（3）其它检测。
		//xmp信息里的Rdf信息

		if (utf8String.startsWith("<!DOCTYPE HTML")){
			hasErrors = xmlCharsetFound;
			if (!encodingIsCorrect(data, "UTF-8"))
				hasErrors = true;
			return "UTF-8";
		}
		if (utf8String.startsWith("<?xpacket ")){
			hasErrors = xmlCharsetFound;
			if (!encodingIsCorrect(data, "UTF-8"))
				hasErrors = true;
			return "UTF-8";
		}
		if (utf8String.startsWith("<x:xmpmeta ")){
			hasErrors = xmlCharsetFound;
			if (!encodingIsCorrect(data, "UTF-8"))
				hasErrors = true;
			return "UTF-8";
		}

		if (utf16BEString.startsWith("<?xpacket ")){
			hasErrors = xmlCharsetFound;
			if (!encodingIsCorrect(data, "UTF-16BE"))
				hasErrors = true;
			return "UTF-16BE";
		}
		if (utf16BEString.startsWith("<x:xmpmeta ")){
			hasErrors = xmlCharsetFound;
			if (!encodingIsCorrect(data, "UTF-16BE"))
				hasErrors = true;
			return "UTF-16BE";
		}
		if (utf16LEString.startsWith("<?xpacket ")){
			hasErrors = xmlCharsetFound;
			if (!encodingIsCorrect(data, "UTF-16LE"))
				hasErrors = true;
			return "UTF-16LE";
		}
		if (utf16LEString.startsWith("<x:xmpmeta ")){
			hasErrors = xmlCharsetFound;
			if (!encodingIsCorrect(data, "UTF-16LE"))
				hasErrors = true;
			return "UTF-16LE";
		}

		// The first charset whose strict decoder accepts every byte wins. UTF-8 comes before GBK
		// because ASCII-only data passes both, and ISO-8859-1 assigns a character to every byte
		// value.
		if (encodingIsCorrect(data, "UTF-8")) return "UTF-8";
		if (encodingIsCorrect(data, "GBK")) return "GBK";
		if (encodingIsCorrect(data, "gb2312")) return "gb2312";
		if (encodingIsCorrect(data, "UTF-16LE")) return "UTF-16LE";
		if (encodingIsCorrect(data, "UTF-16BE")) return "UTF-16BE";
		if (encodingIsCorrect(data, "ISO-8859-1")) return "ISO-8859-1";
		return null;
	}

	/** 把byte[]按指定的字符集转为String，如果有BOM信息，去除BOM信息。 */
	public static String convertToString(byte[] data, Charset cs){
		String str = new String(data, cs);

		if (data.length > 2 && str.length() > 1){
			if (data[0] == (byte)0xEF && data[1] == (byte)0xBB && data[2] == (byte)0xBF){
				str = str.substring(1);
			}else if (data[0] == (byte)0xFE && data[1] == (byte)0xFF){
				str = str.substring(1);
			}else if (data[0] == (byte)0xFF && data[1] == (byte)0xFE){
				str = str.substring(1);
			}
		}
		return str;
	}

	/** 用指定的字符集解码。 */
	public static boolean encodingIsCorrect(byte[] bytes, String charSetName){
		try {
			Charset cs = Charset.forName(charSetName);
			CharsetDecoder decoder = cs.newDecoder();

			decoder.decode(ByteBuffer.wrap(bytes));

			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
