/*
 * Holds one thread's counters for a sync cycle and renders them as rows for a table. nextCycle is
 * meant to run at the start of each cycle: it resets the counters, stamps the activity time and
 * limits the number format to one decimal. Before the first call, _syncResult is null and the
 * formatter keeps its default digits. Setters fill in the values as the cycle runs, and getRowData
 * or getSummaryRowData turn them into display arrays that use formatBytes for traffic.
 */
package com.gb.ap4.tools.multisynctest;

import com.gb.ap4.common.util.TimeUtil;

import java.text.NumberFormat;

public class MSStatisticData {

	static double GB = 1024.0 * 1024.0 * 1024.0;
	static double MB = 1024.0 * 1024.0;
	static double KB = 1024.0; 
	
	/**
	 * Uses the default locale, so the output carries that locale's grouping and decimal marks.
	 */
	NumberFormat _nf = NumberFormat.getInstance();
	
	int _threadNumber;
	/**
	 * nextCycle does not advance this; only setCycleNumber changes it.
	 */
	int _cycleNumber;
	long _lastActivityTime;
	int _lastProcessingTime;
	long _packetsSend;
	long _rowReceived;
	long _bytesSend;
	long _bytesReceived;
	long _syncTime;
	String _syncResult;
	
	
	public MSStatisticData(int threadNumber) {
		_threadNumber = threadNumber;
		_cycleNumber = 0;
	}
	
	public void nextCycle() {
		_lastActivityTime = System.currentTimeMillis();
		_lastProcessingTime = 0;
		_packetsSend = 0;
		_rowReceived = 0;
		_bytesSend = 0;
		_bytesReceived = 0;
		_syncTime = 0;
		_nf.setMaximumFractionDigits(1);
		_nf.setMinimumFractionDigits(0);
		_syncResult = "Unknown";
	}
	
	public int getThreadNumber() {
		return _threadNumber;
	}
	public void setThreadNumber(int threadNumber) {
		this._threadNumber = threadNumber;
	}
	public int getCycleNumber() {
		return _cycleNumber;
	}
	public void setCycleNumber(int cycleNumber) {
		this._cycleNumber = cycleNumber;
	}
	public long getLastActivityTime() {
		return _lastActivityTime;
	}
	public void setLastActivityTime(long lastActivityTime) {
		this._lastActivityTime = lastActivityTime;
	}
	public int getLastProcessingTime() {
		return _lastProcessingTime;
	}
	public void setLastProcessingTime(int lastProcessingTime) {
		this._lastProcessingTime = lastProcessingTime;
	}
	public long getPacketsSend() {
		return _packetsSend;
	}

	public void setPacketsSend(long packetsSend) {
		this._packetsSend = packetsSend;
	}

	public long getRowReceived() {
		return _rowReceived;
	}
	public void setRowReceived(long rowReceived) {
		this._rowReceived = rowReceived;
	}
	
	public long getBytesSend() {
		return _bytesSend;
	}
	public void setBytesSend(long bytesSend) {
		this._bytesSend = bytesSend;
	}
	
	
	public long getBytesReceived() {
		return _bytesReceived;
	}
	public void setBytesReceived(long bytesReceived) {
		this._bytesReceived = bytesReceived;
	}

	
	
	public long getSyncTime() {
		return _syncTime;
	}
	public void setSyncTime(long syncTime) {
		this._syncTime = syncTime;
	}

	public String getSyncResult() {
		return _syncResult;
	}
	public void setSyncResult(String syncResult) {
		this._syncResult = syncResult;
	}

	


	@Override
	public String toString() {
		return "MSStatisticData [_threadNumber=" + _threadNumber
				+ ", _cycleNumber=" + _cycleNumber + ", _lastActivityTime="
				+ TimeUtil.getDateTimeString(_lastActivityTime) + ", _lastProcessingTime="
				+ _lastProcessingTime + ", _packetsSend=" + _packetsSend
				+ ", _rowReceived=" + _rowReceived + ", _bytesSend="
				+ _bytesSend + ", _bytesReceived=" + _bytesReceived
				+ ", _syncTime=" + _syncTime + "]";
	}

	/**
	 * Columns run thread, cycle, activity time, processing time, packets, rows, sent/received
	 * bytes and sync time. The rows and bytes columns are already formatted strings.
	 */
	public Object[] getRowData() {
		// the last element is this object itself
		Object[] ret = new Object[] {_threadNumber, _cycleNumber, 
				TimeUtil.getDateTimeString(_lastActivityTime), _lastProcessingTime,
				_packetsSend,
				_nf.format(_rowReceived), "" + formatBytes(_bytesSend) + "/" + formatBytes(_bytesReceived),
				
				_syncTime, this};
		return ret;
	}

	/**
	 * Same layout as getRowData but without the processing time, with the sync result placed just
	 * before the object itself.
	 */
	public Object[] getSummaryRowData() {
		Object[] ret = new Object[] {_threadNumber, _cycleNumber, 
				TimeUtil.getDateTimeString(_lastActivityTime), 
				_packetsSend,
				_nf.format(_rowReceived), "" + formatBytes(_bytesSend) + "/" + formatBytes(_bytesReceived),
				
				_syncTime, _syncResult, this};
		return ret;
	}

	/**
	 * Picks the largest unit the value strictly exceeds, so 1536 gives "1.5K", while exactly 1024
	 * stays "1,024" in an English locale. Long counters are widened to double.
	 */
	String formatBytes(double bytes) {
		if (bytes > GB) {
			return _nf.format(bytes / GB) + "G";
		}
		if (bytes > MB) {
			return _nf.format(bytes / MB) + "M";
		}
		if (bytes > KB) {
			return _nf.format(bytes / KB) + "K";
		}

		return _nf.format(bytes);
	}
}
