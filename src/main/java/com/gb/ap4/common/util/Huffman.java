package com.gb.ap4.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.PriorityQueue;

/**
 * Canonical Huffman coding of a byte block (used for the session password).
 *
 * Packed layout: [n-1] where n is the count of distinct bytes, then n pairs [symbol, code length]
 * in canonical order (by length, then by symbol), then the codes, most significant bit first,
 * the last byte filled with zero bits. The unpacked length is not stored: the receiver knows it.
 */
public class Huffman
{
	/** Packs len bytes of src into dst; returns the packed size. */
	public static int pack(byte[] src, byte[] dst, int len)
	{
		// Empty input writes nothing and returns 0; unpack likewise returns 0 for outLen <= 0
		// without reading src.
		if (len <= 0) return 0;
		// Counts use unsigned byte values, so negative bytes map to 128..255.
		int[] freq = new int[256];
		for (int i = 0; i < len; i++) freq[src[i] & 0xff]++;

		int[] lengths = codeLengths(freq);
		int[] order = canonicalOrder(lengths);
		long[] codes = new long[256];
		assignCodes(order, lengths, codes);

		int pos = 0;
		// The count is stored as n-1 so that all 256 distinct bytes fit in one byte: 256 is
		// written as 255, and a single symbol as 0.
		dst[pos++] = (byte) (order.length - 1);
		for (int i = 0; i < order.length; i++) {
			dst[pos++] = (byte) order[i];
			dst[pos++] = (byte) lengths[order[i]];
		}
		// Codes start right after the table of 1 + 2n bytes; with 3 symbols that is 7 bytes, so
		// bit 56.
		int bitPos = pos * 8;
		for (int i = 0; i < len; i++) {
			int s = src[i] & 0xff;
			for (int b = lengths[s] - 1; b >= 0; b--) {
				int byteIdx = bitPos >> 3;
				// Each output byte is zeroed when its first bit is written and only OR-ed
				// afterwards, so dst need not be cleared beforehand.
				if ((bitPos & 7) == 0) dst[byteIdx] = 0;
				if (((codes[s] >> b) & 1) != 0) dst[byteIdx] |= (byte) (0x80 >> (bitPos & 7));
				bitPos++;
			}
		}
		// Rounds up to whole bytes: a 7-byte table plus 10 code bits is 66 bits, so 9 bytes.
		return (bitPos + 7) >> 3;
	}

	/** Unpacks outLen bytes from src into dst; returns outLen. */
	public static int unpack(byte[] src, byte[] dst, int outLen)
	{
		if (outLen <= 0) return 0;
		// The stored count is n-1, so 0 means one symbol.
		int n = (src[0] & 0xff) + 1;
		int pos = 1;
		int[] lengths = new int[256];
		int[] order = new int[n];
		int maxLen = 0;
		for (int i = 0; i < n; i++) {
			int s = src[pos++] & 0xff;
			int l = src[pos++] & 0xff;
			// Lengths must be 1..62 so every code stays within a positive long; a repeated symbol
			// means a corrupt table.
			if (l < 1 || l > 62 || lengths[s] != 0)
				throw new IllegalArgumentException("Invalid Huffman table");
			lengths[s] = l;
			order[i] = s;
			if (l > maxLen) maxLen = l;
		}
		// count of codes and first code per length, index of the first symbol of each length
		int[] count = new int[maxLen + 1];
		// index[l] below points into order, which is only right if the table is in canonical
		// order, as pack writes it.
		for (int i = 0; i < n; i++) count[lengths[order[i]]]++;
		// Each first code is the previous one plus its count, shifted left once: lengths A=1, B=2,
		// C=2 give first[1]=0 and first[2]=2, so A=0, B=10, C=11.
		long[] first = new long[maxLen + 1];
		int[] index = new int[maxLen + 1];
		long code = 0;
		int idx = 0;
		for (int l = 1; l <= maxLen; l++) {
			code <<= 1;
			first[l] = code;
			index[l] = idx;
			code += count[l];
			idx += count[l];
		}

		int bitPos = pos * 8;
		int totalBits = src.length * 8;
		for (int o = 0; o < outLen; o++) {
			code = 0;
			int l = 0;
			while (true) {
				// Running out of data or passing the longest code means the data is corrupt;
				// stopping here keeps the loop from running on.
				if (bitPos >= totalBits || l >= maxLen)
					throw new IllegalArgumentException("Invalid Huffman data");
				code = (code << 1) | ((src[bitPos >> 3] >> (7 - (bitPos & 7))) & 1);
				bitPos++;
				l++;
				// A code of length l is valid when it lies in [first[l], first[l] + count[l]).
				if (code >= first[l] && code - first[l] < count[l]) {
					dst[o] = (byte) order[index[l] + (int) (code - first[l])];
					break;
				}
			}
		}
		return outLen;
	}

	private static int[] codeLengths(int[] freq)
	{
		int[] lengths = new int[256];
		// node: weight, smallest symbol (tie-break), children (-1 for a leaf)
		ArrayList<long[]> nodes = new ArrayList<long[]>();
		PriorityQueue<Integer> pq = new PriorityQueue<Integer>(256, (a, b) -> {
			long[] x = nodes.get(a), y = nodes.get(b);
			return x[0] != y[0] ? Long.compare(x[0], y[0]) : Long.compare(x[1], y[1]);
		});
		for (int s = 0; s < 256; s++) {
			if (freq[s] == 0) continue;
			nodes.add(new long[] {freq[s], s, -1, -1});
			pq.add(nodes.size() - 1);
		}
		// A single symbol gets length 1: a tree with only a root would give depth 0, write no
		// bits, and be rejected by unpack.
		if (pq.size() == 1) {
			lengths[(int) nodes.get(0)[1]] = 1;
			return lengths;
		}
		while (pq.size() > 1) {
			int a = pq.poll(), b = pq.poll();
			long[] x = nodes.get(a), y = nodes.get(b);
			nodes.add(new long[] {x[0] + y[0], Math.min(x[1], y[1]), a, b});
			pq.add(nodes.size() - 1);
		}
		// The one node left is the root.
		setDepth(nodes, pq.poll(), 0, lengths);
		return lengths;
	}

	/**
	 * The recursion depth equals the tree depth.
	 */
	private static void setDepth(ArrayList<long[]> nodes, int node, int depth, int[] lengths)
	{
		long[] nd = nodes.get(node);
		if (nd[2] < 0) {
			lengths[(int) nd[1]] = depth;
			return;
		}
		setDepth(nodes, (int) nd[2], depth + 1, lengths);
		setDepth(nodes, (int) nd[3], depth + 1, lengths);
	}

	private static int[] canonicalOrder(int[] lengths)
	{
		int n = 0;
		long[] keys = new long[256];
		for (int s = 0; s < 256; s++) {
			// Length in the high bits and symbol in the low 8, so sorting the keys orders by
			// length, then by symbol; length 2 and symbol 0x41 give 0x241.
			if (lengths[s] > 0) keys[n++] = ((long) lengths[s] << 8) | s;
		}
		keys = Arrays.copyOf(keys, n);
		Arrays.sort(keys);
		int[] order = new int[n];
		for (int i = 0; i < n; i++) order[i] = (int) (keys[i] & 0xff);
		return order;
	}

	private static void assignCodes(int[] order, int[] lengths, long[] codes)
	{
		long code = 0;
		// order is never empty here, because pack returns early on empty input.
		int prevLen = lengths[order[0]];
		for (int i = 0; i < order.length; i++) {
			int l = lengths[order[i]];
			// In canonical order lengths never decrease, so the shift is never negative. For
			// lengths 1, 2, 2 the codes are 0, then 1<<1 = 10, then 11.
			code <<= (l - prevLen);
			codes[order[i]] = code++;
			prevLen = l;
		}
	}
}
