package com.fentenix.utils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateCrtKeySpec;

/**
 * Reads an RSA private key in PKCS#1 DER form: a SEQUENCE holding a version and then eight
 * INTEGERs in fixed order.
 */
public class RsaPrivateKeyParser {
	private java.security.spec.RSAPrivateCrtKeySpec keySpec;

	public RsaPrivateKeyParser(byte[] encoded) throws IOException {
		parseKey(encoded);
	}

	public java.security.spec.RSAPrivateCrtKeySpec getKeySpec() {
		return keySpec;
	}

	/**
	 * Parses a DER encoded RSA private key and sets up the internal key
	 * variable
	 * 
	 * @param encoded
	 *            the DER encoded key
	 * @throws IOException
	 */
	private void parseKey(byte[] encoded) throws IOException {
		// Tag number 16 is the universal SEQUENCE tag. Any other top-level element is rejected.
		DerInputStream reader = new DerInputStream(encoded);
		DerElement node = reader.readNode();
		// check for sequence
		if (node.getTagNumber() != 16)
			throw new IOException("Invalid DER: not a sequence");

		// skip the version field
		reader = node.getParser();
		// The version value is read but not checked.
		reader.readNode();

		// Reads must follow the field order exactly. Any other order gives a wrong key spec
		// without an error.
		BigInteger modulus = reader.readNode().getInteger();
		BigInteger publicExponent = reader.readNode().getInteger();
		BigInteger privateExponent = reader.readNode().getInteger();
		BigInteger primeP = reader.readNode().getInteger();
		BigInteger primeQ = reader.readNode().getInteger();
		BigInteger primeExponentP = reader.readNode().getInteger();
		BigInteger primeExponentQ = reader.readNode().getInteger();
		BigInteger crtCoefficient = reader.readNode().getInteger();

		// Elements after the eighth INTEGER are ignored.
		keySpec = new RSAPrivateCrtKeySpec(modulus, publicExponent,
				privateExponent, primeP, primeQ, primeExponentP, primeExponentQ,
				crtCoefficient);
	}
}
