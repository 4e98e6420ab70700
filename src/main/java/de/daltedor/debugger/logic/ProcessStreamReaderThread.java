/*
 * Reads a process stream line by line on a daemon thread and hands each line, with its newline put
 * back, to the subclass's OnRead.
 */
package de.daltedor.debugger.logic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

public abstract class ProcessStreamReaderThread extends Thread implements IReadable {

	private InputStreamReader inputStreamReader;
	private PrintWriter outputStreamPrintWriter;

	public ProcessStreamReaderThread(InputStream _inputStream, OutputStream _outputStream){
		// Daemon, so a reader blocked on a stream that stays open does not keep the debugger's JVM
		// alive.
		setDaemon(true);
		setName("StreamReaderThread");
		this.inputStreamReader = new InputStreamReader(_inputStream);
		this.outputStreamPrintWriter = new PrintWriter(_outputStream);
	}

	// Reader only, no writer to the process is created
	public ProcessStreamReaderThread(InputStream _inputStream){
		setDaemon(true);
		setName("StreamReaderThread");
		this.inputStreamReader = new InputStreamReader(_inputStream);
	}

	@Override
	public void run(){
		BufferedReader bufferedReader = null;
		String line;
		try {
			bufferedReader = new BufferedReader(inputStreamReader);
			// readLine strips the line terminator and returns null at end of stream, which ends
			// the loop once the process closes the stream; for example "abc\r\n" is passed on as
			// "abc\n".
			while ((line = bufferedReader.readLine()) != null){
				String lineString = line + "\n"; 
				OnRead(lineString);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if (bufferedReader != null){
				try{
					bufferedReader.close();
				} catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns null for threads built with the reader-only constructor.
	 */
	public PrintWriter getOutputStreamPrintWriter() {
		return this.outputStreamPrintWriter;
	}
}
