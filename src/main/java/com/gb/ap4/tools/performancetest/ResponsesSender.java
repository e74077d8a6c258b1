/*
 * Command-line load driver. The constructor parses the options and loads the survey, and run
 * starts the PTTestThread workers and waits for all of them. The synchronized add methods collect
 * the counts the workers report, and outStatistics turns these into totals and averages. The
 * instance is kept in a static field so it can be reached through getInstance; before construction
 * that returns null. Every counter is guarded by the instance's monitor, so concurrent additions
 * are not lost.
 */
package com.gb.ap4.tools.performancetest;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.FileUtil;
import com.gb.ap4.common.util.ParseOptions;
import com.gb.ap4.common.util.Util;
import com.gb.ap4.types.Survey;

import java.util.Random;

/**
 * Performance test: PTTestThread workers post random responses (UCPostResponses) to a survey on
 * a sync server and read each back (UCGetResponse), until the shutdown file appears or maxrsp
 * responses were stored; then the statistics are printed.
 * Usage: ResponsesSender -surveyfile &lt;survey.bxml&gt; [-surveyid &lt;id on the server&gt;] -ip &lt;host&gt;
 * -port &lt;port&gt; -user &lt;user&gt; -pwd &lt;password&gt; [-threads 1] [-interval 0] [-maxrsp -1]
 * [-mincds 0] [-maxcds 0] [-vocab vocab.txt] [-shutdown shutdown.txt] [-zip 0|1]
 * The survey file is the binary BXML survey (for example from TestSurveyCreator); text entries
 * take random words from the vocabulary file, image entries a random *.jpg of the working folder.
 */
public class ResponsesSender
{
	/**
	 * One Random shared by all threads; java.util.Random is safe to use from several threads.
	 */
	static Random x_rnd = new Random();
	/**
	 * Set by the constructor, so a later construction replaces it.
	 */
	static ResponsesSender xs_instance;

	Survey	x_survey;
	String	x_username;
	String	x_pwd;
	String	x_ip;
	int		x_port;
	boolean	x_zip;
	String	x_deviceId;
	int		x_sendInterval;
	String	x_shutdownFile;
	int		x_maxrsp;
	String	x_vocabname;
	int		x_threads;
	int		x_minChildDs;
	int		x_maxChildDs;

	long x_startTime;
	/**
	 * Set before any thread starts, so threadFinished always counts down from the full number.
	 */
	int x_runningThreads;
	long x_dataSendedCount, x_dataSendedSize, x_dataReceivedCount, x_dataReceivedSize;
	long x_entriesCount, x_statCount, x_okResponses, x_badResponses, x_commErrors;
	long x_commTimePost, x_commTimeRead;

	public static ResponsesSender getInstance()
	{
		return xs_instance;
	}

	public ResponsesSender(String[] args) throws Exception
	{
		xs_instance = this;
		// The option names accepted; only surveyfile is required, and the others fall back to the
		// defaults given below.
		ParseOptions po = new ParseOptions("surveyfile surveyid ip port user pwd threads interval maxrsp mincds maxcds vocab shutdown zip");
		if(!po.parse(args) || po.getStringOptions("surveyfile", null) == null)
			throw new Exception("Usage: ResponsesSender -surveyfile <survey.bxml> [-surveyid <id>] -ip <host> -port <port> -user <user> -pwd <password>"
				+ " [-threads 1] [-interval 0] [-maxrsp -1] [-mincds 0] [-maxcds 0] [-vocab vocab.txt] [-shutdown shutdown.txt] [-zip 0|1]");
		byte[] data = FileUtil.readFile(po.getStringOptions("surveyfile", null));
		if(data == null)
			throw new Exception("Unable to read survey file " + po.getStringOptions("surveyfile", null));
		// The survey is rebuilt from its binary BXML with the client string conversion.
		x_survey = new Survey(BxmlElement.parseBinary(data, 0, data.length), 0, StrConversionEnv.SCE_CLIENT);
		// surveyid overrides the id stored in the survey file, so the same file can target a
		// survey that has another id on the server.
		if(po.getStringOptions("surveyid", null) != null)
			x_survey.setId(Integer.parseInt(po.getStringOptions("surveyid", null)));
		x_ip = po.getStringOptions("ip", "127.0.0.1");
		// A non-numeric value throws NumberFormatException, which main prints before exiting with
		// status 1.
		x_port = Integer.parseInt(po.getStringOptions("port", "80"));
		x_username = po.getStringOptions("user", "");
		x_pwd = po.getStringOptions("pwd", "");
		x_threads = Integer.parseInt(po.getStringOptions("threads", "1"));
		x_sendInterval = Integer.parseInt(po.getStringOptions("interval", "0"));
		x_maxrsp = Integer.parseInt(po.getStringOptions("maxrsp", "-1"));
		x_minChildDs = Integer.parseInt(po.getStringOptions("mincds", "0"));
		x_maxChildDs = Integer.parseInt(po.getStringOptions("maxcds", "0"));
		x_vocabname = po.getStringOptions("vocab", "vocab.txt");
		x_shutdownFile = po.getStringOptions("shutdown", "shutdown.txt");
		// Only the exact value "1" turns compression on; "true" or any other value leaves it off.
		x_zip = "1".equals(po.getStringOptions("zip", "0"));
		// One device id is created per run and shared by all threads.
		x_deviceId = Util.createDeviceId("PTEST");
	}

	public static void main(String[] args)
	{
		try
		{
			ResponsesSender rs = new ResponsesSender(args);
			rs.run();
		}
		catch(Exception ex)
		{
			// Any failure, usage errors included, prints only the message and ends the process
			// with status 1.
			System.out.println(ex.getMessage());
			System.exit(1);
		}
	}

	/**
	 * Starts the worker threads and waits for all of them
	 */
	void run() throws Exception
	{
		// The vocabulary is loaded once, before any thread can need a random word.
		PTResponseDataEntry.initVocab();
		System.out.println("Survey " + x_survey.getId() + ", server " + x_ip + ":" + x_port + ", threads " + x_threads);
		x_startTime = System.currentTimeMillis();
		PTTestThread[] threads = new PTTestThread[x_threads];
		// Taken under the lock because threadFinished changes the same field from the workers.
		synchronized(this)
		{
			x_runningThreads = x_threads;
		}
		for(int i = 0; i < x_threads; i++)
		{
			threads[i] = new PTTestThread(i, this);
			threads[i].start();
		}
		// Waits for every thread before printing the final statistics, so those totals are
		// complete.
		for(int i = 0; i < x_threads; i++)
			threads[i].join();
		outStatistics();
	}

	int getMinChildDs()
	{
		return x_minChildDs;
	}

	int getMaxChildDs()
	{
		return x_maxChildDs;
	}

	synchronized void threadFinished()
	{
		x_runningThreads--;
	}

	void error(String msg)
	{
		System.out.println("Error: " + msg);
	}

	synchronized long getOkResponses() { return x_okResponses; }
	synchronized void addOkResponses(long n) { x_okResponses += n; }
	synchronized void addBadResponses(long n) { x_badResponses += n; }
	synchronized void addCommError(long n) { x_commErrors += n; }
	synchronized void addDataSendedCount(long n) { x_dataSendedCount += n; }
	synchronized void addDataSendedSize(long n) { x_dataSendedSize += n; }
	synchronized void addDataReceivedCount(long n) { x_dataReceivedCount += n; }
	synchronized void addDataReceivedSize(long n) { x_dataReceivedSize += n; }
	synchronized void addEntriesCount(long n) { x_entriesCount += n; }
	synchronized void addCommTimePost(long ms) { x_commTimePost += ms; }
	synchronized void addCommTimeRead(long ms) { x_commTimeRead += ms; }

	/**
	 * Prints the totals every 10 rounds of all threads
	 */
	synchronized void addStatCount(long n)
	{
		x_statCount += n;
		// Prints whenever the total reaches a multiple of 10 per thread: with 4 threads, at 40, 80
		// and 120. Math.max keeps the divisor at 10 when there are no threads, so the remainder
		// never divides by zero.
		if(x_statCount % (10L * Math.max(1, x_threads)) == 0)
			outStatistics();
	}

	synchronized void outStatistics()
	{
		// At least 1 ms, so the responses-per-second rate never divides by zero.
		long time = Math.max(1, System.currentTimeMillis() - x_startTime);
		System.out.println("--- Statistics after " + time + " ms ---");
		System.out.println("Responses posted: " + x_dataSendedCount + " (" + x_dataSendedSize + " bytes, " + x_entriesCount + " entries)"
			+ ", accepted: " + x_okResponses + ", rejected: " + x_badResponses + ", communication errors: " + x_commErrors);
		System.out.println("Responses read back: " + x_dataReceivedCount + " (" + x_dataReceivedSize + " bytes)");
		// Averages use integer division and give 0 when nothing was counted: 5 posts taking 1234
		// ms in total give 246 ms, and 30 accepted responses in 12000 ms give 30 * 1000 / 12000 =
		// 2 per second.
		System.out.println("Average post time: " + (x_dataSendedCount == 0 ? 0 : x_commTimePost / x_dataSendedCount) + " ms"
			+ ", average read time: " + (x_dataReceivedCount == 0 ? 0 : x_commTimeRead / x_dataReceivedCount) + " ms"
			+ ", responses per second: " + (x_okResponses * 1000 / time));
	}
}
