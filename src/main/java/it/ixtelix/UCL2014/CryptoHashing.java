/*
 * Wraps MessageDigest to hash a byte array with MD5, SHA-1, SHA-256 or SHA-512, returning either
 * the raw digest or its uppercase hexadecimal text. Each call gets its own MessageDigest instance,
 * so calls share no state.
 */
package it.ixtelix.UCL2014;

import java.security.MessageDigest;

/**
 *    le eccezioni sono gestite nel codice chiamante
 */
public class CryptoHashing {

	/**
	 * Returns the 16-byte MD5 digest; getInstance throws NoSuchAlgorithmException if no provider
	 * offers the algorithm.
	 */
	public static byte[] md5Hash( byte[] data ) throws Exception {
		MessageDigest mdEnc = MessageDigest.getInstance("MD5");
		return mdEnc.digest(data);
	}

	/**
	 * Each digest byte becomes two uppercase hex digits. %02X treats a negative byte as unsigned,
	 * so -1 becomes FF and 10 becomes 0A. The 16-byte MD5 digest therefore gives 32 characters.
	 */
	public static String md5HexHash( byte[] data ) throws Exception {
		MessageDigest mdEnc = MessageDigest.getInstance("MD5");
		byte [] digest = mdEnc.digest(data);
		mdEnc.update(data, 0, data.length);
		
		String finalDigest = "";
	    // getDigestLength is fixed for each algorithm and equals the digest array length, so the
	    // loop covers every byte.
	    for (int i=0; i < mdEnc.getDigestLength(); i++) {
	      finalDigest += String.format("%02X", digest[i]);
	    }
	    // Hex digits are ASCII, so the UTF-8 round trip yields the same characters.
	    return new String( finalDigest.getBytes( "UTF-8" ));
	}

    public static byte[] sha1Hash( byte[] data ) throws Exception {
    	MessageDigest mdEnc = MessageDigest.getInstance("SHA-1");
    	return mdEnc.digest(data);
    }

	/**
	 * Uses the same scheme as md5HexHash; the 20-byte SHA-1 digest gives 40 characters.
	 */
	public static String sha1HexHash( byte[] data ) throws Exception {
		MessageDigest mdEnc = MessageDigest.getInstance("SHA-1");
		byte [] digest = mdEnc.digest(data);
		mdEnc.update(data, 0, data.length);
		
		String finalDigest = "";
	    for (int i=0; i < mdEnc.getDigestLength(); i++) {
	      finalDigest += String.format("%02X", digest[i]);
	    }
	    return new String( finalDigest.getBytes( "UTF-8" ));
	}

    public static byte[] sha256Hash( byte[] data ) throws Exception {
            MessageDigest mdEnc = MessageDigest.getInstance("SHA-256");
            return mdEnc.digest(data);
    }

	/**
	 * The 32-byte SHA-256 digest gives 64 hex characters.
	 */
	public static String sha256HexHash( byte[] data ) throws Exception {
		MessageDigest mdEnc = MessageDigest.getInstance("SHA-256");
		byte [] digest = mdEnc.digest(data);
		mdEnc.update(data, 0, data.length);
		
		String finalDigest = "";
	    for (int i=0; i < mdEnc.getDigestLength(); i++) {
	      finalDigest += String.format("%02X", digest[i]);
	    }
	    return new String( finalDigest.getBytes( "UTF-8" ));
	}

    public static byte[] sha512Hash( byte[] data ) throws Exception {
            MessageDigest mdEnc = MessageDigest.getInstance("SHA-512");
            return mdEnc.digest(data);
    }

	/**
	 * The 64-byte SHA-512 digest gives 128 hex characters.
	 */
	public static String sha512HexHash( byte[] data ) throws Exception {
		MessageDigest mdEnc = MessageDigest.getInstance("SHA-512");
		byte [] digest = mdEnc.digest(data);
		mdEnc.update(data, 0, data.length);
		
		String finalDigest = "";
	    for (int i=0; i < mdEnc.getDigestLength(); i++) {
	      finalDigest += String.format("%02X", digest[i]);
	    }
	    return new String( finalDigest.getBytes( "UTF-8" ));
	}

}
