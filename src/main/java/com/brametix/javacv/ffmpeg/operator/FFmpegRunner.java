/*
 * Runs one ffmpeg job for the operators in this package. When the job's length is known, ffmpeg's
 * reported output time becomes a 0–100 percent on the monitor.
 */
package com.brametix.javacv.ffmpeg.operator;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.bramp.ffmpeg.FFmpeg;
import net.bramp.ffmpeg.FFmpegExecutor;
import net.bramp.ffmpeg.builder.FFmpegBuilder;
import net.bramp.ffmpeg.job.FFmpegJob;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs one ffmpeg command (the ffmpeg found on the PATH) and reports its progress on the monitor.
 */
class FFmpegRunner {
	static FFmpegJob.State run(String taskName, FFmpegBuilder builder, long durationMs, IProgressMonitor monitor) throws IOException {
		// With a known length the task has 100 units, one per percent; otherwise it is
		// indeterminate and no progress listener is attached.
		monitor.beginTask(taskName, durationMs > 0 ? 100 : IProgressMonitor.UNKNOWN);
		FFmpegExecutor executor = new FFmpegExecutor(new FFmpeg());
		int[] done = {0};
		FFmpegJob job = durationMs <= 0 ? executor.createJob(builder) : executor.createJob(builder, progress -> {
			// For example, 45 s of output on a 90000 ms cut gives 50; the value is capped at 100.
			int percent = (int) Math.min(100, TimeUnit.NANOSECONDS.toMillis(progress.out_time_ns) * 100 / durationMs);
			monitor.worked(percent - done[0]);
			// done keeps the highest percent reported so far, so worked receives only the
			// difference.
			done[0] = Math.max(done[0], percent);
		});
		try {
			job.run();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			monitor.done();
		}
		return job.getState();
	}
}
