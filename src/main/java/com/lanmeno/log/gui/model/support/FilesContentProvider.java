/*
 * Serves log lines from one or more files: the mapping info turns a line number into a file index
 * and byte offset, a per-file FileBuffer reads up to the next newline, and each successful read is
 * cached. The consumer-taking getLine tries the cache, then queues the read on a daemon thread and
 * waits TIMEOUT_MS; on timeout it returns null and the consumer later gets the line on the Swing
 * event thread.
 */
package com.lanmeno.log.gui.model.support;

import com.lanmeno.log.gui.model.LogLineOffsetMap;
import com.lanmeno.log.gui.model.api.LogLocation;
import com.lanmeno.log.gui.model.spi.LogContentProvider;
import com.lanmeno.log.gui.support.LogFilesSupport;
import com.lanmeno.log.parser.spi.Destroyable;
import com.lanmeno.log.parser.utils.Cache;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public final class FilesContentProvider implements LogContentProvider, Destroyable {

	private static final long TIMEOUT_MS = 3;

	private final Cache<Integer, CharSequence> cache;
	private final LogFilesSupport.LogFilesMappingInfo mappingInfo;
	private final FileBuffer[] buffers;
	private final LineFetchingThread fetchingThread;

	/**
	 * Private so that only create, which starts the fetching thread, builds instances.
	 */
	private FilesContentProvider(LogFilesSupport.LogFilesMappingInfo mappingInfo) throws IOException {
		this.fetchingThread = new LineFetchingThread();
		this.cache = Cache.create("CachedLogContentProvider");
		this.mappingInfo = mappingInfo;
		List<Path> paths = mappingInfo.getPaths();
		this.buffers = new FileBuffer[paths.size()];
		for (int i = 0; i < buffers.length; i++) {
			buffers[i] = new FileBuffer(paths.get(i));
		}
	}

	/**
	 * Creates and returns FilesContentProvider based on the provided log files
	 * mapping info.
	 */
	public static LogContentProvider create(LogFilesSupport.LogFilesMappingInfo mappingInfo) throws IOException {
		FilesContentProvider provider = new FilesContentProvider(mappingInfo);
		provider.fetchingThread.start();
		return provider;
	}

	@Override
	public int getWidestLineNumber() {
		return mappingInfo.getMaxLengthLineNumber();
	}

	@Override
	public int getLinesCount() {
		return mappingInfo.getLinesCount();
	}

	@Override
	public CharSequence getLine(int lineNumber) {
		// Reads on the caller's thread, skipping the cache lookup but still filling the cache.
		return readLine(lineNumber);
	}

	@Override
	public CharSequence getLine(int lineNumber, Consumer<CharSequence> delayedLineConsumer) {
		CharSequence line = cache.get(lineNumber);

		if (line == null) {
			final LineFetchRequest request = new LineFetchRequest(() -> readLine(lineNumber));
			// Holding the monitor from submission until wait releases it keeps the thread's notify
			// from arriving before the wait starts.
			synchronized (request) {
				fetchingThread.submitRequest(request);
				try {
					request.wait(TIMEOUT_MS);
					// Check if the line was fetched above in the time limit
					line = request.line;
					// No line - means we timed out. Make the work complete in
					// the thread's context by providing a delayedLineConsumer
					// to the thread.
					if (line == null) {
						// Set under the monitor the fetching thread takes before checking it, so a
						// caller that saw null gets the line through the consumer.
						request.consumer = delayedLineConsumer;
					}
				} catch (InterruptedException ex) {
					// Clears the flag and returns null with no consumer set.
					Thread.interrupted();
				}
			}
		}
		return line;
	}

	@Override
	public void destroy() {
		fetchingThread.terminate();
		cache.destroy();
		Arrays.fill(buffers, null);
	}

	/**
	 * Interrupted channel reads, as after terminate, return null silently; other I/O errors are
	 * logged and also return null.
	 */
	private CharSequence readLine(int lineNumber) {
		try {
			LogLineOffsetMap.FileOffset offset = mappingInfo.getFileOffset(lineNumber);
			CharSequence cs = buffers[offset.getFileIndex()].readLine(offset.getOffsetInFile());
			cache.put(lineNumber, cs);
			return cs;
		} catch (ClosedByInterruptException ex) {
			// NOP
		} catch (IOException ex) {
			Logger.getLogger(FilesContentProvider.class.getName()).log(Level.SEVERE, null, ex);
		}
		return null;
	}
	@Override
	public LogLocation getLogLocation(int line_number) {
		return mappingInfo.getLogLocation(line_number);
	}

	private static final class LineFetchRequest {
		private final Supplier<CharSequence> reader;
		private CharSequence line;
		private Consumer<CharSequence> consumer;

		public LineFetchRequest(Supplier<CharSequence> reader) {
			this.reader = reader;
		}
	}

	/**
	 * Pending requests sit in a ring used as a stack, newest served first; with 300 pending, new
	 * ones overwrite the oldest, so after 301 submits and no take, request 1 is never read.
	 */
	private static final class LineFetchingThread extends Thread {

		private static final int RING_BUFFER_SIZE = 300;
		private final Lock lock;
		private final Condition request_added;
		private final LineFetchRequest[] ring_buffer;
		private final AtomicBoolean terminated = new AtomicBoolean(false);
		private int requests_count;
		private int current_idx;

		/**
		 * Default constructor.
		 */
		private LineFetchingThread() {
			this.lock = new ReentrantLock();
			this.request_added = this.lock.newCondition();
			setName("LineFetchingThread");
			setDaemon(true);
			ring_buffer = new LineFetchRequest[RING_BUFFER_SIZE];
			current_idx = 0;
			requests_count = 0;
		}

		/**
		 * Adds a new fetch request.
		 */
		public void submitRequest(LineFetchRequest request) {
			this.lock.lock();
			try {
				ring_buffer[current_idx] = request;
				current_idx = (current_idx + 1) % RING_BUFFER_SIZE;
				requests_count = Math.min(requests_count + 1, RING_BUFFER_SIZE);
				request_added.signal();
			} finally {
				this.lock.unlock();
			}
		}

		@Override
		public void run() {
			while (!terminated.get()) {
				LineFetchRequest request;
				this.lock.lock();
				try {
					while (requests_count == 0) {
						try {
							// An interrupt while idle ends the thread; this is how terminate stops
							// it.
							request_added.await();
						} catch (InterruptedException ex) {
							Thread.interrupted();
							return;
						}
					}
					--requests_count;
					// Steps back to the most recently filled slot.
					current_idx = (RING_BUFFER_SIZE + current_idx - 1) % RING_BUFFER_SIZE;
					request = ring_buffer[current_idx];
				} finally {
					this.lock.unlock();
				}

				// The read runs outside the lock so submitters never wait on file I/O.
				request.line = request.reader.get();
				synchronized (request) {
					request.notify();
				}
				synchronized (request) {
					// A consumer is set only by a caller that timed out; it receives the line on
					// the Swing event thread.
					if (request.consumer != null) {
						SwingUtilities.invokeLater(() -> {
							request.consumer.accept(request.line);
						});
					}
				}
			}
		}

		public void terminate() {
			terminated.set(true);
			interrupt();
		}
	}

	/**
	 * One window of up to 32768 bytes per file; synchronized since the blocking getLine and the
	 * fetching thread may read the same file at once.
	 */
	private static class FileBuffer {
		private static final int BUFFER_SIZE = 32768;
		private final Path path;
		private final long fileSize;
		private final ByteBuffer buffer;
		private long bufferedStart;
		private long bufferedEnd;

		public FileBuffer(Path path) throws IOException {
			this.path = path;
			this.fileSize = Files.size(path);
			this.buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
			this.bufferedEnd = 0L;
			this.bufferedStart = 0L;
		}

		private synchronized CharSequence readLine(long offset) throws IOException {
			if (offset < bufferedStart || offset >= bufferedEnd) {
				bufferedStart = offset & 0xFFFFFFFFFFFFE000l;
				buffer.clear();
				try (FileChannel channel = FileChannel.open(path, StandardOpenOption.READ)) {
					bufferedEnd = bufferedStart + channel.read(buffer, bufferedStart);
				}
				buffer.flip();
			}
			StringBuilder sb = new StringBuilder();
			buffer.position((int) (offset - bufferedStart));
			// Starting at '\n' makes an offset with no bytes left read as an empty line.
			byte b = (byte) '\n';
			while (buffer.hasRemaining() && (b = buffer.get()) != '\n') {
				sb.append((char) b);
			}
			if (!buffer.hasRemaining() && b != '\n') {
				// Line breaks the buffer's boundary, going again
				if (bufferedEnd < fileSize && bufferedStart != (offset & 0xFFFFFFFFFFFFE000l)) {
					// Zeroing forces a refill from the offset's own block: offset 45000 in window
					// 16384..49152, with the file continuing past it, restarts at 40960; if the
					// window already starts there, the partial line is returned.
					bufferedEnd = bufferedStart = 0l;
					return readLine(offset);
				}
			}
			return sb.toString();
		}

	}

}
