package com.lanmeno.zing.profilelog;

import com.lanmeno.gulp.LogProcessor;
import com.lanmeno.gulp.text.Line;

/**
 * Component responsible for processing Zing VM profile log events.
 * {@code ProfileLogProcessor}s are expected to be used in conjunction with a
 * {@link ProfileLogParser}. {@link ProfileLogProcessor}s may be composed to
 * produce a {@link ProfileLogProcessor} which invokes the component
 * {@link ProfileLogProcessor}s on each event.
 *
 * @see ProfileLogParser
 */
public interface ProfileLogProcessor extends LogProcessor.Provider
{
    /**
     * Process a {@link ProfileHeader}.
     *
     * @param header the {@link ProfileHeader}
     */
    void process(ProfileHeader header);

    /**
     * Process a {@link ProfiledComment}.
     *
     * @param comment the {@link ProfiledComment}
     */
    void process(ProfiledComment comment);

    /**
     * Process a {@link ProfileVmStart}.
     *
     * @param vmStart the {@link ProfileVmStart}
     */
    void process(ProfileVmStart vmStart);

    /**
     * Process a {@link ProfileVmInit}.
     *
     * @param vmInit the {@link ProfileVmInit}
     */
    void process(ProfileVmInit vmInit);

    /**
     * Process a {@link ProfiledClassLoader}.
     *
     * @param loader the {@link ProfiledClassLoader}
     */
    void process(ProfiledClassLoader loader);

    /**
     * Process a {@link ProfiledClassLoaderTag}.
     *
     * @param loaderTag the {@link ProfiledClassLoaderTag}
     */
    void process(ProfiledClassLoaderTag loaderTag);

    /**
     * Process a {@link ProfiledClassLoaderMatch}.
     *
     * @param match the {@link ProfiledClassLoaderMatch}
     */
    void process(ProfiledClassLoaderMatch match);

    /**
     * Process a {@link ProfiledArray}.
     *
     * @param array the {@link ProfiledArray}
     */
    void process(ProfiledArray array);

    /**
     * Process a {@link ProfiledPrimitiveArray}.
     *
     * @param primitiveArray the {@link ProfiledPrimitiveArray}
     */
    void process(ProfiledPrimitiveArray primitiveArray);

    /**
     * Process a {@link ProfiledClass}.
     *
     * @param klass the {@link ProfiledClass}
     */
    void process(ProfiledClass klass);

    /**
     * Process a {@link ProfiledClassLoad}.
     *
     * @param load the {@link ProfiledClassLoad}
     */
    void process(ProfiledClassLoad load);

    /**
     * Process a {@link ProfiledClassInit}.
     *
     * @param init the {@link ProfiledClassInit}
     */
    void process(ProfiledClassInit init);

    /**
     * Process a {@link ProfiledClassPartialLink}.
     *
     * @param partialLink the {@link ProfiledClassPartialLink}
     */
    void process(ProfiledClassPartialLink partialLink);

    /**
     * Process a {@link ProfiledClassUnload}.
     *
     * @param unload the {@link ProfiledClassUnload}
     */
    void process(ProfiledClassUnload unload);

    /**
     * Process a {@link ProfiledInitiatingLoader}.
     *
     * @param initiatingLoader the {@link ProfiledInitiatingLoader}
     */
    void process(ProfiledInitiatingLoader initiatingLoader);

    /**
     * Process a {@link ProfiledImplementors}.
     *
     * @param implementors the {@link ProfiledImplementors}
     */
    void process(ProfiledImplementors implementors);

    /**
     * Process a {@link ProfiledClassMatch}.
     *
     * @param classMatch the {@link ProfiledClassMatch}
     */
    void process(ProfiledClassMatch classMatch);

    /**
     * Process a {@link ProfiledMethod}.
     *
     * @param method the {@link ProfiledMethod}
     */
    void process(ProfiledMethod method);

    /**
     * Process an {@link ProfiledMethodData}.
     *
     * @param methodData the {@link ProfiledMethodData}
     */
    void process(ProfiledMethodData methodData);

    /**
     * Process an {@link ProfiledMethodUniqueness}.
     *
     * @param methodUniqueness the {@link ProfiledMethodUniqueness}
     */
    void process(ProfiledMethodUniqueness methodUniqueness);

    /**
     * Process an {@link ProfiledFirstCall}.
     *
     * @param firstCall the {@link ProfiledFirstCall}
     */
    void process(ProfiledFirstCall firstCall);

    /**
     * Process a {@link ProfiledC1Counters}.
     *
     * @param counters the {@link ProfiledC1Counters}
     */
    void process(ProfiledC1Counters counters);

    /**
     * Process a {@link ProfiledC1CodeProfile}.
     *
     * @param profile the {@link ProfiledC1CodeProfile}
     */
    void process(ProfiledC1CodeProfile profile);

    /**
     * Process a {@link ProfiledC2CodeProfile}.
     *
     * @param profile the {@link ProfiledC2CodeProfile}
     */
    void process(ProfiledC2CodeProfile profile);

    /**
     * Process a {@link ProfiledTrulyFinal}.
     *
     * @param trulyFinal the {@link ProfiledTrulyFinal}
     */
    void process(ProfiledTrulyFinal trulyFinal);

    /**
     * Process a {@link ProfiledEffectivelyFinal}.
     *
     * @param effectivelyFinal the {@link ProfiledEffectivelyFinal}
     */
    void process(ProfiledEffectivelyFinal effectivelyFinal);

    /**
     * Process a {@link ProfiledTier1Compilation}.
     *
     * @param tier1Comp the {@link ProfiledTier1Compilation}
     */
    void process(ProfiledTier1Compilation tier1Comp);

    /**
     * Process a {@link ProfiledTier2Compilation}.
     *
     * @param tier2Comp the {@link ProfiledTier2Compilation}
     */
    void process(ProfiledTier2Compilation tier2Comp);

    /**
     * Process a {@link ProfiledTier1Install}.
     *
     * @param tier1Install the {@link ProfiledTier1Install}
     */
    void process(ProfiledTier1Install tier1Install);

    /**
     * Process a {@link ProfiledTier2Install}.
     *
     * @param tier2Install the {@link ProfiledTier2Install}
     */
    void process(ProfiledTier2Install tier2Install);

    /**
     * Process a {@link ProfiledStashLoad}.
     *
     * @param stashLoad the {@link ProfiledStashLoad}
     */
    void process(ProfiledStashLoad stashLoad);

    /**
     * Process a {@link ProfiledStashStore}.
     *
     * @param stashStore the {@link ProfiledStashStore}
     */
    void process(ProfiledStashStore stashStore);

    /**
     * Process a {@link ProfiledInstruction.Null null instruction}.
     *
     * @param nullData the {@link ProfiledInstruction.Null null instruction}
     */
    void process(ProfiledInstruction.Null nullData);

    /**
     * Process a {@link ProfiledInstruction.Invoke invoke instruction}.
     *
     * @param invokeData the {@link ProfiledInstruction.Invoke invoke instruction}
     */
    void process(ProfiledInstruction.Invoke invokeData);

    /**
     * Process a {@link ProfiledInstruction.Jump jump instruction}.
     *
     * @param jumpData the {@link ProfiledInstruction.Jump jump instruction}
     */
    void process(ProfiledInstruction.Jump jumpData);

    /**
     * Process a {@link ProfiledInstruction.Branch branch instruction}.
     *
     * @param branchData the {@link ProfiledInstruction.Branch branch instruction}
     */
    void process(ProfiledInstruction.Branch branchData);

    /**
     * Process a {@link ProfiledInstruction.TypeCheck typeCheck instruction}.
     *
     * @param typeCheckData the {@link ProfiledInstruction.TypeCheck typeCheck instruction}
     */
    void process(ProfiledInstruction.TypeCheck typeCheckData);

    /**
     * Process a {@link ProfiledInstruction.Switch switch instruction}.
     *
     * @param switchData the {@link ProfiledInstruction.Switch switch instruction}
     */
    void process(ProfiledInstruction.Switch switchData);

    /**
     * Process a {@link ProfiledCounter}.
     *
     * @param counter the {@link ProfiledCounter}
     */
    void process(ProfiledCounter counter);

    /**
     * Process a {@link ProfiledCanAggressivelySpeculate}.
     *
     * @param canAggressivelySpeculate the {@link ProfiledCanAggressivelySpeculate}
     */
    void process(ProfiledCanAggressivelySpeculate canAggressivelySpeculate);

    /**
     * Process a {@link ProfiledDeoptReason}.
     *
     * @param deoptReason the {@link ProfiledDeoptReason}
     */
    void process(ProfiledDeoptReason deoptReason);

    /**
     * Process a {@link ProfiledDeoptAction}.
     *
     * @param deoptAction the {@link ProfiledDeoptAction}
     */
    void process(ProfiledDeoptAction deoptAction);

    /**
     * Process a {@link ProfiledUncommonTrap}.
     *
     * @param uncommonTrap the {@link ProfiledUncommonTrap}
     */
    void process(ProfiledUncommonTrap uncommonTrap);

    /**
     * Process a {@link ProfiledUncommonTrapEnd}.
     *
     * @param uncommonTrapEnd the {@link ProfiledUncommonTrapEnd}
     */
    void process(ProfiledUncommonTrapEnd uncommonTrapEnd);

    /**
     * Process a {@link ProfiledEnd}.
     *
     * @param end the {@link ProfiledEnd}
     */
    void process(ProfiledEnd end);

    /**
     * Process an unhandled {@link Line}.
     *
     * @param line the {@link Line}
     */
    void processUnhandled(Line line);

    /**
     * Returns a {@link LogProcessor}-compatible {@link ProfileLogProcessor}.
     *
     * @return a {@link LogProcessor}-compatible {@link ProfileLogProcessor}
     *
     * @see com.lanmeno.gulp.LogProcessor
     * @see ProfileLogParser
     */
    @Override
    default LogProcessor get()
    {
        // Each record type is paired with the process overload whose parameter is that type, and
        // the method reference resolves to that overload from the class token beside it. A record
        // type added to this interface is dispatched through get() only once it has its own line
        // here. A line that matches none of the registered types goes to processUnhandled, which
        // is where Validating throws.
        return new LogProcessor.Builder()
                .require(ProfileHeader.class,                         this::process)
                .require(ProfiledComment.class,                       this::process)
                .require(ProfileVmStart.class,                        this::process)
                .require(ProfileVmInit.class,                         this::process)
                .require(ProfiledClassLoader.class,                   this::process)
                .require(ProfiledClassLoaderTag.class,                this::process)
                .require(ProfiledClassLoaderMatch.class,              this::process)
                .require(ProfiledArray.class,                         this::process)
                .require(ProfiledPrimitiveArray.class,                this::process)
                .require(ProfiledClass.class,                         this::process)
                .require(ProfiledClassLoader.class,                   this::process)
                .require(ProfiledClassLoad.class,                     this::process)
                .require(ProfiledClassInit.class,                     this::process)
                .require(ProfiledClassPartialLink.class,              this::process)
                .require(ProfiledClassUnload.class,                   this::process)
                .require(ProfiledInitiatingLoader.class,              this::process)
                .require(ProfiledImplementors.class,                  this::process)
                .require(ProfiledClassMatch.class,                    this::process)
                .require(ProfiledMethod.class,                        this::process)
                .require(ProfiledMethodData.class,                    this::process)
                .require(ProfiledC1Counters.class,                    this::process)
                .require(ProfiledC1CodeProfile.class,                 this::process)
                .require(ProfiledC2CodeProfile.class,                 this::process)
                .require(ProfiledMethodUniqueness.class,              this::process)
                .require(ProfiledFirstCall.class,                     this::process)
                .require(ProfiledTrulyFinal.class,                    this::process)
                .require(ProfiledEffectivelyFinal.class,              this::process)
                .require(ProfiledTier1Compilation.class,              this::process)
                .require(ProfiledTier2Compilation.class,              this::process)
                .require(ProfiledTier1Install.class,                  this::process)
                .require(ProfiledTier2Install.class,                  this::process)
                .require(ProfiledStashLoad.class,                     this::process)
                .require(ProfiledStashStore.class,                    this::process)
                .require(ProfiledInstruction.Null.class,              this::process)
                .require(ProfiledInstruction.Invoke.class,            this::process)
                .require(ProfiledInstruction.Jump.class,              this::process)
                .require(ProfiledInstruction.Branch.class,            this::process)
                .require(ProfiledInstruction.TypeCheck.class,         this::process)
                .require(ProfiledInstruction.Switch.class,            this::process)
                .require(ProfiledCounter.class,                       this::process)
                .require(ProfiledCanAggressivelySpeculate.class,      this::process)
                .require(ProfiledDeoptReason.class,                   this::process)
                .require(ProfiledDeoptAction.class,                   this::process)
                .require(ProfiledUncommonTrap.class,                  this::process)
                .require(ProfiledUncommonTrapEnd.class,               this::process)
                .require(ProfiledEnd.class,                           this::process)

                .unhandled(Line.class, this::processUnhandled)

                .make();
    }

    /**
     * A simple {@link ProfileLogProcessor} implementation which does nothing.
     * Intended to be extended by concrete {@link ProfileLogProcessor}
     * implementations.
     */
    abstract class Base implements ProfileLogProcessor
    {
        /**
         * Every event method in Base does nothing, so a subclass overrides only the events it
         * cares about. The six instruction subtypes are the exception: they forward to
         * process(ProfiledInstruction) instead of doing nothing.
         */
        @Override
        public void process(final ProfileHeader header) { }

        @Override
        public void process(final ProfiledComment comment) { }

        @Override
        public void process(final ProfileVmStart vmStart) { }

        @Override
        public void process(final ProfileVmInit vmInit) { }

        @Override
        public void process(final ProfiledClassLoader loader) { }

        @Override
        public void process(final ProfiledClassLoaderTag loaderTag) { }

        @Override
        public void process(final ProfiledClassLoaderMatch match) { }

        @Override
        public void process(final ProfiledArray array) { }

        @Override
        public void process(final ProfiledPrimitiveArray primitiveArray) { }

        @Override
        public void process(final ProfiledClass klass) { }

        @Override
        public void process(final ProfiledClassLoad load) { }

        @Override
        public void process(final ProfiledClassUnload unload) { }

        @Override
        public void process(final ProfiledClassInit init) { }

        @Override
        public void process(final ProfiledClassPartialLink partialLink) { }

        @Override
        public void process(final ProfiledInitiatingLoader initiatingLoader) { }

        @Override
        public void process(final ProfiledImplementors implementors) { }

        @Override
        public void process(final ProfiledClassMatch classMatch) { }

        @Override
        public void process(final ProfiledMethod method) { }

        @Override
        public void process(final ProfiledMethodData methodData) { }

        @Override
        public void process(final ProfiledMethodUniqueness methodUniqueness) { }

        @Override
        public void process(final ProfiledFirstCall firstCall) { }

        @Override
        public void process(final ProfiledC1Counters counters) { }

        @Override
        public void process(final ProfiledC1CodeProfile profile) { }

        @Override
        public void process(final ProfiledC2CodeProfile profile) { }

        @Override
        public void process(final ProfiledTrulyFinal trulyFinal) { }

        @Override
        public void process(final ProfiledEffectivelyFinal effectivelyFinal) { }

        @Override
        public void process(final ProfiledTier1Compilation tier1Comp) { }

        @Override
        public void process(final ProfiledTier2Compilation tier2Comp) { }

        @Override
        public void process(final ProfiledTier1Install tier1Install) { }

        @Override
        public void process(final ProfiledTier2Install tier2Install) { }

        @Override
        public void process(final ProfiledStashLoad stashLoad) { }

        @Override
        public void process(final ProfiledStashStore stashStore) { }

        /**
         * Forwards to the shared instruction handler, so a subclass that overrides only
         * process(ProfiledInstruction) sees all six instruction kinds. A subclass that overrides
         * this subtype method bypasses the shared handler unless it calls super.
         */
        @Override
        public void process(final ProfiledInstruction.Null nullData)
        {
            // The cast makes the compiler bind to process(ProfiledInstruction). Without it the
            // call would bind to this same overload and recurse until the stack overflows. The
            // same holds for the five subtype methods below.
            process((ProfiledInstruction)nullData);
        }

        @Override
        public void process(final ProfiledInstruction.Invoke invokeData)
        {
            process((ProfiledInstruction)invokeData);
        }

        @Override
        public void process(final ProfiledInstruction.Jump jumpData)
        {
            process((ProfiledInstruction)jumpData);
        }

        @Override
        public void process(final ProfiledInstruction.Branch branchData)
        {
            process((ProfiledInstruction)branchData);
        }

        @Override
        public void process(final ProfiledInstruction.TypeCheck typeCheckData)
        {
            process((ProfiledInstruction)typeCheckData);
        }

        @Override
        public void process(final ProfiledInstruction.Switch switchData)
        {
            process((ProfiledInstruction)switchData);
        }

        /**
         * This method is not part of the interface, so neither get() nor Composite ever calls it
         * directly. It is reached only through the six subtype overrides in this class, and it is
         * empty by default.
         */
        public void process(final ProfiledInstruction instData)
        {
            // placeholder for processing shared code of all instruction types
        }

        @Override
        public void process(final ProfiledCounter counter) { }

        @Override
        public void process(final ProfiledCanAggressivelySpeculate canAggressivelySpeculate) { }

        @Override
        public void process(final ProfiledDeoptReason deoptReason) { }

        @Override
        public void process(final ProfiledDeoptAction deoptAction) { }

        @Override
        public void process(final ProfiledUncommonTrap uncommonTrap) { }

        @Override
        public void process(final ProfiledUncommonTrapEnd uncommonTrapEnd) { }

        @Override
        public void process(final ProfiledEnd end) { }
        /**
         * Unrecognized lines are ignored by default, so a Base subclass tolerates any input it
         * does not understand.
         */
        @Override
        public void processUnhandled(final Line line) { }
    }

    /**
     * A validating {@link ProfileLogProcessor}. This implementation of
     * {@link ProfileLogProcessor} ignores all recognized events and throws an
     * {@link IllegalStateException} whenever an unrecognized {@code line}
     * (that is, one not handled by another {@code process} method) is
     * encountered.
     */
    class Validating extends Base
    {
        /**
         * Every recognized record still goes to the no-op handlers inherited from Base. Only lines
         * that no registered type matched reach this method.
         */
        @Override
        public void processUnhandled(final Line line)
        {
            // The exception is thrown from inside dispatch. In a Composite, any delegates after
            // this one therefore never see the line.
            throw new IllegalStateException("Unrecognized line: " + line);
        }
    }

    /**
     * Returns a new aggregate implementation of the {@link ProfileLogProcessor} interface.
     *
     * @param processors {@link ProfileLogProcessor}s for which to return an aggregate
     *         implementation
     * @return an aggregate implementation of the {@link ProfileLogProcessor} interface
     */
    static ProfileLogProcessor compositeOf(final ProfileLogProcessor... processors)
    {
        // Delegates are called in argument order. With no arguments, the composite ignores every
        // event. A null element fails with a NullPointerException only when an event reaches it.
        return new Composite(processors);
    }

    /**
     * An {@link ProfileLogProcessor} implementation comprising multiple
     * {@link ProfileLogProcessor} implementations to which it
     * delegates each log record, in order as provided by constructor
     * arguments from which this {@link Composite} instance was instantiated.
     */
    final class Composite implements ProfileLogProcessor
    {
        /**
         * The constructor is private, so instances come only from compositeOf.
         */
        private Composite(final ProfileLogProcessor... processors)
        {
            // The array is kept as passed, and the delegates are read from it again on every
            // event.
            this.processors = processors;
        }

        /**
         * Every delegate receives the same record. No delegate can consume a record to hide it
         * from the ones after it.
         */
        @Override
        public void process(final ProfileHeader header)
        {
            // Delegates run in array order. If one throws, the rest do not receive this record.
            // Every method below follows the same pattern.
            for (final ProfileLogProcessor p : processors)
            {
                p.process(header);
            }
        }

        @Override
        public void process(final ProfiledComment comment)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(comment);
            }
        }

        @Override
        public void process(final ProfileVmStart vmStart)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(vmStart);
            }
        }

        @Override
        public void process(final ProfileVmInit vmInit)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(vmInit);
            }
        }

        @Override
        public void process(final ProfiledClassLoader loader)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(loader);
            }
        }

        @Override
        public void process(final ProfiledClassLoaderTag loaderTag)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(loaderTag);
            }
        }

        @Override
        public void process(final ProfiledClassLoaderMatch match)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(match);
            }
        }

        @Override
        public void process(final ProfiledArray array)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(array);
            }
        }

        @Override
        public void process(final ProfiledPrimitiveArray primitiveArray)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(primitiveArray);
            }
        }

        @Override
        public void process(final ProfiledClass klass)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(klass);
            }
        }

        @Override
        public void process(final ProfiledClassLoad load)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(load);
            }
        }

        @Override
        public void process(final ProfiledClassInit init)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(init);
            }
        }

        @Override
        public void process(final ProfiledClassPartialLink partialLink)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(partialLink);
            }
        }

        @Override
        public void process(final ProfiledClassUnload unload)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(unload);
            }
        }

        @Override
        public void process(final ProfiledInitiatingLoader initiatingLoader)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(initiatingLoader);
            }
        }

        @Override
        public void process(final ProfiledImplementors implementors)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(implementors);
            }
        }

        @Override
        public void process(final ProfiledClassMatch classMatch)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(classMatch);
            }
        }

        @Override
        public void process(final ProfiledMethod method)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(method);
            }
        }

        @Override
        public void process(final ProfiledMethodData methodData)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(methodData);
            }
        }

        @Override
        public void process(final ProfiledMethodUniqueness methodUniqueness)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(methodUniqueness);
            }
        }

        @Override
        public void process(final ProfiledFirstCall firstCall)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(firstCall);
            }
        }

        @Override
        public void process(final ProfiledC1Counters counters)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(counters);
            }
        }

        @Override
        public void process(final ProfiledC1CodeProfile profile)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(profile);
            }
        }

        @Override
        public void process(final ProfiledC2CodeProfile profile)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(profile);
            }
        }

        @Override
        public void process(final ProfiledTrulyFinal trulyFinal)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(trulyFinal);
            }
        }

        @Override
        public void process(final ProfiledEffectivelyFinal effectivelyFinal)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(effectivelyFinal);
            }
        }

        @Override
        public void process(final ProfiledTier1Compilation tier1Comp)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(tier1Comp);
            }
        }

        @Override
        public void process(final ProfiledTier2Compilation tier2Comp)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(tier2Comp);
            }
        }

        @Override
        public void process(final ProfiledTier1Install tier1Install)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(tier1Install);
            }
        }

        @Override
        public void process(final ProfiledTier2Install tier2Install)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(tier2Install);
            }
        }

        @Override
        public void process(final ProfiledStashLoad stashLoad)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(stashLoad);
            }
        }

        @Override
        public void process(final ProfiledStashStore stashStore)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(stashStore);
            }
        }

        /**
         * Each delegate receives the subtype overload, so a delegate extending Base funnels the
         * record into its own process(ProfiledInstruction). The composite itself has no shared
         * instruction handler.
         */
        @Override
        public void process(final ProfiledInstruction.Null nullData)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(nullData);
            }
        }

        @Override
        public void process(final ProfiledInstruction.Invoke invokeData)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(invokeData);
            }
        }

        @Override
        public void process(final ProfiledInstruction.Jump jumpData)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(jumpData);
            }
        }

        @Override
        public void process(final ProfiledInstruction.Branch branchData)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(branchData);
            }
        }

        @Override
        public void process(final ProfiledInstruction.TypeCheck typeCheckData)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(typeCheckData);
            }
        }

        @Override
        public void process(final ProfiledInstruction.Switch switchData)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(switchData);
            }
        }

        @Override
        public void process(final ProfiledCounter counter)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(counter);
            }
        }

        @Override
        public void process(final ProfiledCanAggressivelySpeculate canAggressivelySpeculate)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(canAggressivelySpeculate);
            }
        }

        @Override
        public void process(final ProfiledDeoptReason deoptReason)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(deoptReason);
            }
        }

        @Override
        public void process(final ProfiledDeoptAction deoptAction)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(deoptAction);
            }
        }

        @Override
        public void process(final ProfiledUncommonTrap uncommonTrap)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(uncommonTrap);
            }
        }

        @Override
        public void process(final ProfiledUncommonTrapEnd uncommonTrapEnd)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(uncommonTrapEnd);
            }
        }

        @Override
        public void process(final ProfiledEnd end)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.process(end);
            }
        }

        /**
         * A Validating delegate throws here, which stops the remaining delegates from seeing the
         * line.
         */
        @Override
        public void processUnhandled(final Line line)
        {
            for (final ProfileLogProcessor p : processors)
            {
                p.processUnhandled(line);
            }
        }

        /**
         * Never reassigned after construction. A zero-length array is allowed and turns every
         * method into a no-op.
         */
        private ProfileLogProcessor[] processors;
    }
}
