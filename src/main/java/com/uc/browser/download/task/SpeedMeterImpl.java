/*
 * Measures download speed from byte counts passed to addBytes. Bytes accumulate in a window that
 * closes after at least a second, and each closed window becomes a sample. Two running sums cover
 * the last seven and the last three samples, and the current speed is the larger of their rates.
 * averageSpeed covers everything since the first call. A 3-second timeout on TaskExecutor resets
 * the speed to 0 and notifies the listener when bytes stop arriving.
 */
package com.uc.browser.download.task;

import android.os.SystemClock;

import com.uc.browser.download.util.TaskExecutor;

public class SpeedMeterImpl implements SpeedMeter {

    private static class SampleRing {
        private final long[] times;
        private final long[] bytes;
        private final int capacity;
        private int count = 0;
        private int head = 0;

        SampleRing(int size) {
            // The extra slot keeps the eighth-newest sample readable after a new one is added, so
            // its values can still be subtracted from the seven-sample sum.
            capacity = size + 1;
            times = new long[capacity];
            bytes = new long[capacity];
        }

        /**
         * 获取倒数第offset个元素的索引;
         */
        private int getIndexBack(int offset) {
            // Offset 0 is the newest sample, so offset 7 is the eighth-newest; returns -1 until
            // more than offset samples exist.
            return offset >= count ? -1 : (head + capacity - offset - 1) % capacity;
        }

        public void add(long time, long byteCount) {
            times[head] = time;
            bytes[head] = byteCount;
            head = (head + 1) % capacity;
            if (count < capacity) count++;
        }
    }

    private SampleRing samples = new SampleRing(7);

    /**
     * 速度窗口
     */
    private static class SpeedWindow {

        private long totalBytes = 0; //当前速度窗口收到的字节数

        private long totalTime = 0;

        private long speed() {
            if (totalTime > 0) {
                // Example: 300000 bytes over 3000 ms gives 100000 bytes per second; no elapsed
                // time gives 0.
                return (long) (totalBytes / (totalTime / 1000f));
            }
            return 0;
        }

        private void addSample(long time, long bytes) {
            totalBytes += bytes;
            totalTime += time;
        }
    }

    private int speed; //本次采样速度
    private SpeedWindow speedWindow = new SpeedWindow();

    private int averageSpeed; //平均速度
    private SpeedWindow averageWindow = new SpeedWindow();

    private long startTime; //开始接收数据的时间
    private long totalBytes; //从开始到现在接收的所有字节数

    private long windowStart; //当前速度窗口开始时间
    private long windowBytes; //当前速度窗口收到的字节数

    private SpeedMeter.SpeedListener listener;
    private long deadline = 0;

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            long time = SystemClock.uptimeMillis();
            // Each addBytes pushes the deadline forward. The task therefore reposts itself at the
            // new deadline, instead of being removed and posted again on every call.
            if (time >= deadline) {
                reset();
                listener.onUpdate();
            } else {
                TaskExecutor.getInstance().postAtTime(this, deadline);
            }
        }
    };

    /**
     * Rate since the first call, e.g. 500000 bytes over 2500 ms gives 200000 per second.
     */
    private void updateAverageSpeed(long curTime) {
        long takenTime = curTime - startTime;

        if (takenTime > 0) {
            float sec = takenTime / 1000f;
            averageSpeed = (int) (totalBytes / sec);
        }
    }

    private void scheduleTimeout() {
        // Only the first scheduling posts the task; later calls just move the deadline.
        // cancelTimeout sets the deadline back to 0, so the next call posts again.
        if (deadline == 0) {
            deadline = SystemClock.uptimeMillis() + 3000;
            TaskExecutor.getInstance().postAtTime(timeoutTask, deadline);
        } else {
            deadline = SystemClock.uptimeMillis() + 3000;
        }
    }

    private void cancelTimeout() {
        TaskExecutor.getInstance().removeCallbacks(timeoutTask);
        deadline = 0;
    }

    @Override
    public void setListener(SpeedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getSpeed() {
        return speed;
    }

    @Override
    public int getAverageSpeed() {
        return averageSpeed;
    }

    @Override
    public void addBytes(int bytes) {
        // Without a listener nothing is counted, so bytes added before setListener are lost.
        if (listener == null) return;
        totalBytes += bytes;
        windowBytes += bytes;
        // The first call only stamps the start times. Its bytes count toward the totals, but no
        // speed is computed yet.
        if (windowStart == 0) {
            windowStart = startTime = SystemClock.uptimeMillis();
            return;
        }
        long cur = SystemClock.uptimeMillis();
        long time = cur - windowStart;
        //是否需要超时检查
        scheduleTimeout();
        //计算平均速度
        updateAverageSpeed(cur);
        if (time >= 1000) {
            //更新采样值
            samples.add(time, windowBytes);
            //更新平均速度时间窗口
            speedWindow.addSample(time, windowBytes);
            averageWindow.addSample(time, windowBytes);
            //重置当前窗口
            windowStart = cur;
            windowBytes = 0;
            // Once eight samples exist, offset 7 is the oldest; removing it keeps speedWindow at
            // the newest seven, and offset 3 likewise keeps averageWindow at three. Example: eight
            // 1000 ms samples of 100000 bytes leave 700000 bytes over 7000 ms in speedWindow, i.e.
            // 100000 per second.
            int index = samples.getIndexBack(7);
            if (index >= 0) {
                //移出过期(第八个样本为当前窗口合计)
                speedWindow.addSample(-samples.times[index], -samples.bytes[index]);
            }
            index = samples.getIndexBack(3);
            if (index >= 0) {
                //倒数第4个样本
                averageWindow.addSample(-samples.times[index], -samples.bytes[index]);
            }
            speed = (int) Math.max(speedWindow.speed(), averageWindow.speed());
            listener.onUpdate();
        }
    }

    @Override
    public void reset() {
        speed = 0;
        cancelTimeout();
    }
}
