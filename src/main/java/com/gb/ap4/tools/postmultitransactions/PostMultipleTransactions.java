/*
 * Starts the load test. It reads a base URL, a thread count and one or more folders, starts that
 * many PMTThread workers, then keeps the main thread alive. Workers report per-pass counts through
 * the synchronized add methods, which keep running totals and write a summary to PMTall.log.
 */
package com.gb.ap4.tools.postmultitransactions;

public class PostMultipleTransactions {
    int x_errSend = 0;
    int x_errRespond = 0;
    int x_totalSend = 0;
    int x_reported = 0;
    PMTLog x_log;
    public PostMultipleTransactions(String[] args) {
        // usage exits, so args[0] to args[2] always exist below.
        if ( args.length < 3) usage();
        x_log = new PMTLog("PMTall.log");
        String dsturl = args[0]+"/bxmldata";
        int threadCount = Integer.parseInt(args[1]);
        int idx = 2;
        // Folders are handed out round-robin. With 5 threads and folders A, B (args[2], args[3]),
        // the threads get A, B, A, B, A.
        for( int i=0; i<threadCount; i++){
            PMTThread thread = new PMTThread(dsturl,i,args[idx],this);
            thread.start();
            idx++;
            if ( idx == args.length) idx=2;
        }
        // This loop keeps the constructor, and therefore main, from returning. The process ends
        // only through System.exit or external termination.
        while(true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
            }
        }
    }

    void usage(){
        System.out.println("Usage: PostMultipleTransactions <url> <thread count> <folder1> .... [folderN]");
        System.out.println("ulr example: http://10.0.0.220:81");
        System.exit(1);
    }

    synchronized public void addErrSend(int cnt){
        x_errSend += cnt;
    }

    synchronized public void addErrRespond(int cnt){
        x_errRespond += cnt;
    }

    synchronized public void addTotalSend(int cnt){
        x_totalSend += cnt;
        x_reported ++;
        // The summary is written on every tenth call, that is, after every ten passes counted
        // across all threads.
        if ( x_reported % 10 == 0){
            log("   **************************************************************************\n"+
                "\t\t       * Total responses : "+  x_totalSend+
            " Communication problems: " + x_errSend+
            " Logic errors: " + x_errRespond+"\n"+
                "\t\t       **************************************************************************");
        }
    }


    public static void main(String[] args) {
        new PostMultipleTransactions(args);
    }

    void log(String str){
        x_log.log(str);
    }

}
