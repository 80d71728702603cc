/*
 * Provides a 14-round block cipher, with round keys built from 32 key bytes, over a
 * caller-supplied S-box and round constants, plus modular exponentiation of 128-byte blocks.
 * loadKey appends key entries (modulus, Montgomery constant, exponent) to static tables, and
 * modPow picks one by index: it moves the value into Montgomery form, reduces it by
 * shift-and-subtract, then runs square-and-multiply. Per instance, setKey must run first, since it
 * builds the round keys and zeroes the 16-byte state that fillRandom, applyKeystream and
 * encryptAndTag all chain through. The S-box and round constants are static and only the
 * two-argument constructor fills them.
 */
package com.belsavik.crypto;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.SecureRandom;

public final class CryptoEngine {

	/**
	 * Static tables shared by every instance, one entry per loadKey call, indexed alike; modulus
	 * words are most significant first, and modPow expects exactly 32 of them per modulus.
	 */
	public static int[][] moduli;
	/**
	 * Per-entry constant k for montgomeryMultiply, whose low-word cancellation needs k to be the
	 * negated inverse of the modulus's least significant word mod 2^32.
	 */
	public static long[] moduliInverses;
	public static int[][] exponents;
	/**
	 * Passed as the key to encryptBlock when no XOR is wanted before encrypting.
	 */
	private static final byte[] emptyBlock = new byte[0];
	private static final SecureRandom seedSource = new SecureRandom();
	/**
	 * Shared with roundConstants by every instance; only the two-argument constructor fills them,
	 * copying 256 and 30 entries.
	 */
	private static final byte[] sBox = new byte[256];
	public static final int[] roundConstants = new int[30];
	public byte[] key;
	public byte[] state;
	/**
	 * Only words 0 to 59 are written by setKey and read by the rounds.
	 */
	private final int[] roundKeys = new int[28 << 5];
	private final byte[] seed = new byte[16];
	private byte[] lBlock = new byte[16];
	private byte[] tagBlock = new byte[16];
	/**
	 * Bytes still free in the current tag block; encryptAndTag resets it on each call.
	 */
	private int blockRemaining = 16;
	private final boolean deterministic;

	public CryptoEngine(boolean isDeterministic) {
		deterministic = isDeterministic;
	}

	public CryptoEngine(byte[] sbox, int[] rndConsts) {
		System.arraycopy(sbox, 0, CryptoEngine.sBox, 0, CryptoEngine.sBox.length);
		System.arraycopy(rndConsts, 0, CryptoEngine.roundConstants, 0, CryptoEngine.roundConstants.length);
		this.deterministic = false;
	}

	public CryptoEngine() {
		this(false);
	}

	/**
	 * Appends one entry, growing all three tables by one. Layout: an 8-byte big-endian inverse,
	 * one unsigned count byte, that many 4-byte modulus words, another count byte and that many
	 * exponent words. At end of stream read() returns -1, so the array size is negative and the
	 * call throws.
	 */
	private static void readKeyEntry(DataInputStream in) throws IOException {
		int next = CryptoEngine.moduliInverses == null ? 0 : CryptoEngine.moduliInverses.length + 1;
		if (next == 0) {
			CryptoEngine.moduliInverses = new long[1];
			CryptoEngine.moduli = new int[1][];
			CryptoEngine.exponents = new int[1][];
		} else {
			long[] oldInverses = CryptoEngine.moduliInverses;
			CryptoEngine.moduliInverses = new long[next];
			System.arraycopy(oldInverses, 0, CryptoEngine.moduliInverses, 0, CryptoEngine.exponents.length);
			int[][] oldModuli = CryptoEngine.moduli;
			CryptoEngine.moduli = new int[next][];
			System.arraycopy(oldModuli, 0, CryptoEngine.moduli, 0, CryptoEngine.exponents.length);
			int[][] oldExponents = CryptoEngine.exponents;
			CryptoEngine.exponents = new int[next][];
			// next was length+1 for the new array size; after the decrement it is the index of the
			// new slot.
			next--;
			System.arraycopy(oldExponents, 0, CryptoEngine.exponents, 0, next);
		}
		CryptoEngine.moduliInverses[next] = in.readLong();
		CryptoEngine.moduli[next] = new int[in.read()];
		for (int c = 0; c < CryptoEngine.moduli[next].length; c++) {
			CryptoEngine.moduli[next][c] = in.readInt();
		}
		CryptoEngine.exponents[next] = new int[in.read()];
		for (int e = 0; e < CryptoEngine.exponents[next].length; ++e) {
			CryptoEngine.exponents[next][e] = in.readInt();
		}
	}

	/**
	 * Any failure, including truncated input, surfaces as a RuntimeException without its cause;
	 * entries added before the failure stay in the tables.
	 */
	public static final void loadKey(byte[] key) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(key));
		try {
			readKeyEntry(in);
			in.close();
		} catch (Exception e) {
			throw new RuntimeException("Failed to load key");
		}
	}

	// Modular exponentiation of a 128-byte block in place, using the loaded key entry at index.
	public static final void modPow(byte[] buf, int index) {
		// Clears the top byte for entry 0 before the bytes are packed into words.
		if (index == 0) {
			buf[0] = 0;
		}
		int i = 0;
		int[] source = new int[32];
		while (i < 128) {
			if (buf[i] != 0) {
				break;
			}
			++i;
		}
		// Bytes that go into the first word so the rest split into whole words: with one leading
		// zero byte, 127 bytes give a 3-byte first word followed by 31 full words, 32 in all.
		int num = 128 - i & 3;
		if (num == 0) {
			num = 4;
		}
		int cur;
		int idx;
		for (cur = 0, idx = 0; i < 128; i++) {
			cur = (cur << 8 | buf[i] & 255);
			if (--num <= 0) {
				source[idx++] = cur;
				num = 4;
				cur = 0;
			}
		}
		// Appending 32 zero words multiplies by 2^1024, which moves the value into Montgomery form
		// once it is reduced by the modulus.
		int[] padded = shiftLeft(source, 1024);
		int cmp = compareMagnitude(0, padded, 0, CryptoEngine.moduli[index]);
		int hIdx;
		int dstIdx;
		// Shift-and-subtract reduction: the divisor starts as the modulus shifted to sit one bit
		// below padded's top and is subtracted while the current window is not smaller, then
		// shifted right toward the modulus; hIdx and dstIdx skip leading zero words of divisor and
		// padded.
		if (cmp > 0) {
			int bitDiff = bitLength(0, padded) - bitLength(0, CryptoEngine.moduli[index]);
			int[] divisor;
			if (bitDiff > 1) {
				divisor = shiftLeft(CryptoEngine.moduli[index], bitDiff - 1);
			} else {
				divisor = new int[padded.length];
				System.arraycopy(CryptoEngine.moduli[index], 0, divisor, divisor.length - 32, 32);
			}
			subtractInPlace(0, padded, 0, divisor);
			hIdx = 0;
			dstIdx = 0;
			while (true) {
				if (compareMagnitude(dstIdx, padded, hIdx, divisor) >= 0) {
					subtractInPlace(dstIdx, padded, hIdx, divisor);
					continue;
				}
				cmp = compareMagnitude(dstIdx, padded, 0, CryptoEngine.moduli[index]);
				if (cmp > 0) {
					if (padded[dstIdx] == 0) {
						dstIdx++;
					}
					// Right shift that lines the divisor's top bit up with the remainder's; a gap
					// of zero still shifts by one bit, so each pass makes progress.
					int shift = bitLength(hIdx, divisor) - bitLength(dstIdx, padded);
					if (shift == 0) {
						for (i = divisor.length - 1; i >= hIdx + 1; --i) {
							divisor[i] = (divisor[i] >>> 1 | divisor[i - 1] << 31);
						}
						divisor[hIdx] >>>= 1;
					} else {
						int j = shift >>> 5;
						int r = divisor.length - 1;
						i = hIdx + j;
						int complement;
						if (i != hIdx) {
							complement = i - hIdx;
							for (j = r; j >= i; --j) {
								divisor[j] = divisor[j - complement];
							}
							for (j = i - 1; j >= hIdx; --j) {
								divisor[j] = 0;
							}
						}
						j = shift & 31;
						if (j != 0) {
							complement = 32 - j;
							for (; r > i; --r) {
								divisor[r] = (divisor[r] >>> j | divisor[r - 1] << complement);
							}
							divisor[i] >>>= j;
						}
					}
					if (divisor[hIdx] == 0) {
						hIdx++;
						continue;
					}
					continue;
				}
				// Below the modulus means the reduction is done; equal means the remainder is
				// zero.
				if (cmp != 0) {
					break;
				}
				while (dstIdx != padded.length) {
					padded[dstIdx++] = 0;
				}
				break;
			}
		} else if (cmp == 0) {
			cur = 0;
			while (cur != padded.length) {
				padded[cur++] = 0;
			}
		}
		for (dstIdx = 0; dstIdx < padded.length && padded[dstIdx] == 0; ++dstIdx) {
			;
		}
		int[] base = new int[32];
		// Right-aligns the nonzero words of the remainder in a 32-word base.
		System.arraycopy(padded, dstIdx, base, base.length - (padded.length - dstIdx), padded.length - dstIdx);
		int[] result = new int[32];
		System.arraycopy(base, 0, result, 0, base.length);
		cmp = 0;
		int[] temp = new int[33];
		// Left-to-right square-and-multiply over the exponent words, most significant first;
		// result starts equal to base, which accounts for the top set bit.
		for (; cmp < CryptoEngine.exponents[index].length; ++cmp) {
			hIdx = CryptoEngine.exponents[index][cmp];
			int bit = 0;
			if (cmp == 0) {
				// skip the leading zero bits and the top set bit, which result already holds
				while (hIdx > 0) {
					hIdx <<= 1;
					bit++;
				}
				bit++;
				hIdx <<= 1;
			}
			for (; bit < 32; ++bit) {
				montgomeryMultiply(temp, result, result, CryptoEngine.moduli[index], CryptoEngine.moduliInverses[index]);
				// A negative word means its top bit, the current exponent bit, is set.
				if (hIdx < 0) {
					montgomeryMultiply(temp, result, base, CryptoEngine.moduli[index], CryptoEngine.moduliInverses[index]);
				}
				hIdx <<= 1;
			}
		}
		for (int k = 0; k < base.length; ++k) {
			base[k] = 0;
		}
		// A Montgomery multiply by 1 takes the result back out of Montgomery form.
		base[base.length - 1] = 1;
		montgomeryMultiply(temp, result, base, CryptoEngine.moduli[index], CryptoEngine.moduliInverses[index]);
		cmp = 0;
		// One byte more than the bit length needs, so a full 1024-bit result gives 129 bytes and
		// the leading zero byte is dropped below; shorter results are left-padded with zeros to
		// 128.
		byte[] out = new byte[(bitLength(0, result) >> 3) + 1];
		int word = 32;
		int bytesLeft = 0;
		// Fills bytes from the end: each new word gives its low byte, then three more after 8-bit
		// shifts.
		for (idx = out.length - 1; idx >= 0; --idx) {
			if (bytesLeft == 0 && word > 0) {
				--word;
				bytesLeft = 3;
			} else {
				result[word] >>>= 8;
				--bytesLeft;
			}
			out[idx] = (byte) result[word];
		}
		if (out.length < 128) {
			byte[] tmp = new byte[128];
			System.arraycopy(out, 0, tmp, 128 - out.length, out.length);
			out = tmp;
		} else if (out.length > 128) {
			cmp = out.length - 128;
		}
		System.arraycopy(out, cmp, buf, 0, 128);
	}

	/**
	 * Word-serial Montgomery product x*y*2^-1024 mod m, written back into x. result is 33-word
	 * scratch whose word 0 takes overflow. Words are most significant first, so index 31 is lowest
	 * and j runs from low to high; y may be the same array as x, since x is only written at the
	 * end.
	 */
	private static final void montgomeryMultiply(int[] result, int[] x, int[] y, int[] m, long k) {
		int j;
		for (j = 32; j >= 0; --j) {
			result[j] = 0;
		}
		for (j = 31; j >= 0; --j) {
			// reduction factor for this word: (result[32] + x[j] * y[31]) * k, low 32 bits
			long q = 4294967295L
					& ((((long) result[32] & 4294967295L)
							+ (((long) x[j] & 4294967295L) * ((long) y[31] & 4294967295L) & 4294967295L)
							& 4294967295L) * k);
			long carry = 0L;
			for (int i = 32; i > 0; --i) {
				long product = ((long) x[j] & 4294967295L) * ((long) y[i - 1] & 4294967295L);
				long reduction = ((long) m[i - 1] & 4294967295L) * q;
				long sum = ((long) result[i] & 4294967295L) + (4294967295L & product) + (4294967295L & reduction)
						+ (4294967295L & carry);
				carry = (carry >>> 32) + (product >>> 32) + (reduction >>> 32) + (sum >>> 32);
				// The lowest word of the sum is zero by choice of q and is dropped, which shifts
				// the accumulator down one word.
				if (i != 32) {
					result[i + 1] = (int) sum;
				}
			}
			long top = carry + ((long) result[0] & 4294967295L);
			result[1] = (int) top;
			result[0] = (int) (top >>> 32);
		}
		if (compareMagnitude(0, result, 0, m) >= 0) {
			subtractInPlace(0, result, 0, m);
		}
		System.arraycopy(result, 1, x, 0, 32);
	}

	/**
	 * Bit length of the number whose top word is b[offset], counting 32 bits for each lower word:
	 * for offset 0 and b = {5, anything}, 32 + 3 = 35.
	 */
	private static int bitLength(int offset, int[] b) {
		int l = (b.length - offset - 1) << 5;
		for (int lastWord = b[offset]; lastWord != 0; ++l) {
			lastWord >>>= 1;
		}
		return l;
	}

	/**
	 * Only b1's leading zero words are skipped; differing word counts decide the result, and the
	 * return is then their difference rather than -1 or 1. Equal counts compare word by word as
	 * unsigned values.
	 */
	private static int compareMagnitude(int offset1, int[] b1, int offset2, int[] b2) {
		while (offset1 != b1.length && b1[offset1] == 0) {
			++offset1;
		}
		if ((b1.length - offset1) - (b2.length - offset2) == 0) {
			while (offset1 < b1.length) {
				long v1 = (long) b1[offset1++] & 4294967295L;
				long v2 = (long) b2[offset2++] & 4294967295L;
				if (v1 - v2 != 0L) {
					return v1 < v2 ? -1 : 1;
				}
			}
			return 0;
		} else {
			return (b1.length - offset1) - (b2.length - offset2);
		}
	}

	/**
	 * Expects 32 words in from and returns from shifted left by bits, with bits/32 extra low words
	 * and one more high word when bits spill from the top; for 1024 this is a plain copy into 64
	 * words.
	 */
	private static int[] shiftLeft(int[] from, int bits) {
		int rBits = bits & 31;
		int lBits = 32 - rBits;
		int srcOff = 32 + (bits >>> 5);
		int st = 31;
		int[] out;
		if (rBits != 0 && from[0] >>> lBits != 0) {
			out = new int[++srcOff];
			out[32] = from[31] << rBits;
		} else {
			out = new int[srcOff];
			if (rBits == 0) {
				System.arraycopy(from, 0, out, 0, 32);
				return out;
			}
		}
		while (st >= 0) {
			out[st] |= from[st] >>> lBits;
			out[st + 1] |= from[st] << rBits;
			--st;
		}

		return out;
	}

	// Subtracts b from a, both aligned at their last word, down to b's word bStart;
	// the final borrow goes into a's next word if it is not below aStart.
	private static void subtractInPlace(int aStart, int[] a, int bStart, int[] b) {
		int aIdx = a.length - 1;
		int bIdx = b.length - 1;
		int borrow = 0;
		while (true) {
			long d = ((long) a[aIdx] & 4294967295L) - ((long) b[bIdx--] & 4294967295L) + (long) borrow;
			a[aIdx--] = (int) d;
			// The borrow is -1 or 0 and is added as a signed value to the next word's difference.
			borrow = d < 0L ? -1 : 0;
			if (bIdx < bStart) {
				if (aIdx >= aStart) {
					a[aIdx] = (int) (borrow + ((long) a[aIdx] & 4294967295L));
				}
				return;
			}
		}
	}

	/**
	 * Acts only once a key is set, and data must be at most 16 bytes. The key bytes are
	 * regenerated in place, but encryption keeps the old round keys until setKey is called with
	 * them.
	 */
	public final void mixIn(byte[] data) {
		if (this.key != null) {
			for (int i = 0; i < data.length; ++i) {
				state[i] ^= data[i];
			}
			fillRandom(this.key, this.key.length);
		}
	}

	/**
	 * For each 16-byte chunk: encrypt a fresh seed (random, or zeros when deterministic), output
	 * the encryption of state XOR seed, then encrypt again with the seed mixed in to advance
	 * state. A final partial chunk takes only count-i bytes. Needs setKey first, as state starts
	 * null.
	 */
	public final void fillRandom(byte[] out, int count) {
		for (int i = 0; i < count; i += 16) {
			if (!this.deterministic) {
				seedSource.nextBytes(this.seed);
			} else {
				clearBytes(this.seed);
			}

			encryptBlock(this.seed, CryptoEngine.emptyBlock);
			encryptBlock(this.state, this.seed);
			System.arraycopy(this.state, 0, out, i, Math.min(16, count - i));
			encryptBlock(this.state, this.seed);
		}

	}

	public final int nextInt() {
		byte[] k = new byte[4];
		fillRandom(k, k.length);
		// Little-endian assembly; the top byte needs no mask because the shift drops its
		// sign-extension bits.
		return k[0] & 255 | (k[1] & 255) << 8 | (k[2] & 255) << 16 | k[3] << 24;
	}

	/**
	 * A null key means 32 zero bytes, and only the first 32 bytes are used. Resetting state
	 * restarts every chaining mode.
	 */
	public final void setKey(byte[] k) {
		this.key = k == null ? new byte[32] : k;
		this.state = new byte[16];

		int j;
		int i;
		for (i = 0, j = 0; i < 32; j++) {
			// Words are little-endian, so rotateRight by 8 below rotates the word's bytes.
			this.roundKeys[j] = this.key[i++] & 255 |
					(this.key[i++] & 255) << 8 |
					(this.key[i++] & 255) << 16 |
					this.key[i++] << 24;
		}

		// Expands 8 key words to 60, enough for 15 round keys. Every 8th word gets the byte
		// rotation, S-box and a round constant (constants 0 to 6 are used), and each word at 4 mod
		// 8 gets the S-box only.
		for (i = 8; i < 60; ++i) {
			j = this.roundKeys[i - 1];
			if (i % 8 == 0) {
				j = subWord(rotateRight(j, 8)) ^ CryptoEngine.roundConstants[(i / 8) - 1];
			} else if (i % 8 == 4) {
				j = subWord(j);
			}

			this.roundKeys[i] = j ^ this.roundKeys[i - 8];
		}
	}

	/**
	 * Works in whole 16-byte blocks, so buf needs room up to the next multiple of 16 past
	 * offset+length. The state is then XORed with the output, which leaves it equal to the
	 * ciphertext block when buf held ciphertext, matching encryptAndTag's feedback.
	 */
	public final void applyKeystream(byte[] buf, int offset, int length) {
		length += offset;

		int i;
		while (offset < length) {
			encryptBlock(this.state, CryptoEngine.emptyBlock);

			for (i = 0; i < 16; ++offset) {
				buf[offset] ^= this.state[i];
				++i;
			}

			i = offset - 16;

			for (int j = 0; j < 16; ++i) {
				this.state[j] ^= buf[i];
				++j;
			}
		}

	}

	// Computes an 8-byte tag over the first blocks * 16 - 8 bytes, stores it in the last 8 bytes,
	// then encrypts all blocks in place in feedback mode.
	public final boolean encryptAndTag(byte[] buf, int offset, int blocks) {
		clearBytes(this.tagBlock);
		this.blockRemaining = 16;
		// blocks must be at least 1. With blocks 2, 24 bytes are tagged: 16 are absorbed and
		// encrypted in the loop, and the last 8 leave blockRemaining at 8.
		int byteCount = blocks * 16 - 8;
		int i = 16 - this.blockRemaining;

		int j;
		int count;
		// j keeps the starting offset; the loop encrypts every block but the last, full or
		// partial, which is finished with the subkey below.
		for (j = offset; byteCount > this.blockRemaining; i = 0) {
			for (count = this.blockRemaining; count > 0; --count) {
				this.tagBlock[i] ^= buf[offset];
				++i;
				++offset;
			}

			encryptBlock(this.tagBlock, CryptoEngine.emptyBlock);
			byteCount -= this.blockRemaining;
			this.blockRemaining = 16;
		}

		for (count = byteCount; count > 0; --count) {
			this.tagBlock[i] ^= buf[offset];
			++i;
			++offset;
		}

		this.blockRemaining -= byteCount;
		// Encrypting lBlock XOR itself gives the encryption of a zero block; it is doubled once
		// for a full last block, or twice plus a 0x80 pad byte for a partial one, in the manner of
		// CMAC.
		encryptBlock(this.lBlock, this.lBlock);
		doubleBlock(this.lBlock);
		if (this.blockRemaining > 0) {
			doubleBlock(this.lBlock);
			this.tagBlock[16 - this.blockRemaining] = (byte) (this.tagBlock[16 - this.blockRemaining] ^ 128);
			this.blockRemaining = 0;
		}

		// The first 8 tag bytes overwrite the last 8 bytes of the buffer.
		encryptBlock(this.tagBlock, this.lBlock);
		System.arraycopy(this.tagBlock, 0, buf, blocks * 16 + j - 8, 8);

		// Feedback encryption: each ciphertext block becomes the next state.
		while (--blocks >= 0) {
			encryptBlock(this.state, CryptoEngine.emptyBlock);

			i = 0;

			for (count = 0; i < 16; ++count) {
				buf[j] ^= this.state[count];
				++i;
				++j;
			}

			System.arraycopy(buf, j - 16, this.state, 0, 16);
		}

		return true;
	}

	/**
	 * Encrypts in place after XORing the first key.length bytes of key into in; bytes pack
	 * little-endian into four words. Seven passes of two rounds give 14 rounds, using round keys 4
	 * to 59.
	 */
	private void encryptBlock(byte[] in, byte[] key) {
		int[] buf1 = new int[4];
		int[] buf2 = new int[4];
		int i = 0;

		int b;
		for (b = 0; b < key.length; ++b) {
			in[b] = (byte) (key[b] ^ in[b]);
		}

		for (b = 0; i < 16; ++b) {
			buf1[i >> 2] |= (in[b] & 255) << ((i & 3) * 8);
			++i;
		}

		for (i = 0; i < 4; ++i) {
			buf1[i] ^= this.roundKeys[i];
		}

		for (i = 4; i < 56; i += 8) {
			roundTransform(buf1, buf2, i);
			roundTransform(buf2, buf1, i + 4);
		}

		i = 0;

		for (b = 0; i < 16; ++b) {
			in[b] = (byte) (buf1[i >> 2] >> ((i & 3) * 8));
			++i;
		}

	}

	private final void roundTransform(int[] source, int[] dest, int roundOffset) {
		// The last round, at offset 56, skips column mixing.
		boolean mixColumns = roundOffset + 4 <= 56;

		for (int i = 0; i < 4; ++i) {
			// Taking byte n from word i+n combines substitution with the row shift.
			dest[i] = sBox[source[i] & 255] & 255;
			dest[i] ^= (sBox[source[(i + 1) & 3] >> 8 & 255] & 255) << 8;
			dest[i] ^= (sBox[source[(i + 2) & 3] >> 16 & 255] & 255) << 16;
			dest[i] ^= sBox[source[(i + 3) & 3] >> 24 & 255] << 24;

			if (mixColumns) {
				int v0 = dest[i];
				// Doubles each of the four bytes in GF(2^8), folding each byte's top bit back in
				// as the reduction value 27; the rotations then combine 2a, 3b, c and d for each
				// column.
				int v1 = (v0 & 2139062143) << 1;
				v1 ^= ((v0 & -2139062144) >>> 7) * 27;
				v1 ^= rotateRight(v0 ^ v1, 8);
				v1 ^= rotateRight(v0, 16);
				dest[i] = v1 ^ rotateRight(v0, 24);
			}

			dest[i] ^= this.roundKeys[roundOffset + i];
		}

	}

	private static int rotateRight(int n, int cnt) {
		return n >>> cnt | n << (32 - cnt);
	}

	private static int subWord(int a) {
		int o = 0;
		o |= sBox[a & 255] & 255;
		o |= (sBox[a >> 8 & 255] & 255) << 8;
		o |= (sBox[a >> 16 & 255] & 255) << 16;
		o |= sBox[a >> 24 & 255] << 24;
		return o;
	}

	/**
	 * Multiplies a big-endian 128-bit block by x: shifts left one bit and, if the top bit was set,
	 * XORs 135 into the last byte.
	 */
	private static final void doubleBlock(byte[] arr) {
		int carry = (arr[0] & 128) != 0 ? 135 : 0;

		for (int i = 15; i >= 0; --i) {
			int next = arr[i] >>> 7 & 1;
			arr[i] = (byte) (carry ^ arr[i] << 1);
			carry = next;
		}

	}

	private static void clearBytes(byte[] arr) {
		int i = arr.length;

		while (i > 0) {
			--i;
			arr[i] = 0;
		}

	}

	/**
	 * Formats bytes as lowercase two-digit hex inside brackets, adding 256 so small bytes keep a
	 * leading zero, with a space before every 16th byte after the first. For 20 bytes: bracket, 32
	 * digits, space, 8 digits, bracket.
	 */
	public static String toHexString(byte[] part) {
		int segLen = part.length;
		StringBuffer sb = new StringBuffer(segLen * 4);
		int i = segLen;
		int b = 17;
		sb.append('[');

		int c;
		for (c = -1; ++c < i; sb.append(Integer.toHexString((part[c] & 255) + 256).substring(1))) {
			--b;
			if (b == 0) {
				sb.append(' ');
				b = 16;
			}
		}

		return sb.append(']').toString();
	}
}
