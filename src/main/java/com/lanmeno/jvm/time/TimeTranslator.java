package com.lanmeno.jvm.time;

import java.util.TimeZone;

/**
 * Maps from a start {@link VmTime} to an epoch time.
 * This can translate between the two.
 */
public final class TimeTranslator
{
    /**
     * Creates a new time translator from the specified parameters.
     * @param vmTime The vm start time.
     * @param epochTime The vm start time in epoch time.
     */
    public TimeTranslator(VmTime vmTime, long epochTime) {
        // The anchor built here has no zone, so translated epoch times carry none.
        this(vmTime, EpochTime.fromMillis(epochTime));
    }

    /**
     * Creates a new time translator from the specified parameters.
     * @param vmTime The vm start time.
     * @param epochTime The vm start time in epoch time.
     */
    public TimeTranslator(VmTime vmTime, EpochTime epochTime) {
        // Translated epoch times inherit the anchor's zone.
        this(vmTime, epochTime, epochTime.timeZone);
    }

    /**
     * Creates a new time translator from the specified parameters.
     * @param vmTime The vm start time.
     * @param epochTime The vm start time in epoch time.
     * @param timeZone The time zone to use for translated epoch times.  If null, translated epoch times
     *                 carry no time zone.
     */
    public TimeTranslator(VmTime vmTime, EpochTime epochTime, TimeZone timeZone) {
        this.vmTime = vmTime;
        this.epochTime = epochTime;
        this.timeZone = timeZone;
    }

    /**
     * Translates the specified epoch time in nanoseconds to the corresponding VM time (relative time since VM start).
     */
    private VmTime toVmTime(long epochTimeNs) {
        // The mapping is linear. With a VM anchor of 5_000 ns and an epoch anchor of 1_000_000 ns,
        // epoch 1_002_000 ns maps to VM 7_000 ns.
        final long deltaNs = epochTimeNs - this.epochTime.nanos;
        return VmTime.fromNanos(this.vmTime.nanosElapsed + deltaNs);
    }
    /**
     * Translates the specified epoch time to the corresponding VM time (relative time since VM start).
     */
    public final VmTime toVmTime(EpochTime epochTime) {
        return toVmTime(epochTime.nanos);
    }

    /**
     * Translates the specified vm time in nanoseconds to the corresponding epoch time.
     */
    public final EpochTime toEpochTime(long nanosSinceStart) {
        // The inverse of toVmTime: the offset from the VM anchor is added to the epoch anchor.
        final long deltaNs= nanosSinceStart - this.vmTime.nanosElapsed;
        final long epochTimeNs = (this.epochTime.nanos) + deltaNs;
        // A null zone gives zoneless results, which format in the JVM default zone.
        if (this.timeZone == null) {
            return EpochTime.fromNanos(epochTimeNs);
        } else {
            return EpochTime.fromNanos(epochTimeNs, this.timeZone);
        }
    }
    /**
     * Translates the specified vm time to the corresponding epoch time.
     */
    public final EpochTime toEpochTime(VmTime vmTime) {
        return toEpochTime(vmTime.nanosElapsed);
    }

    @Override
    public String toString() {
        return "epoch: " + epochTime + " ->  vm time: " + this.vmTime;
    }

    // Instance variables
    private final VmTime vmTime;
    private final EpochTime epochTime;
    private final TimeZone timeZone;
}
