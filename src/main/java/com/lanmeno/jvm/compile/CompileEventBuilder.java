/*
 * Fluent setters for describing a compile event. CompileEventBuilder returns its own type, while
 * Extension<E> repeats the same methods returning a self type E, so chains on an implementing
 * subclass keep that subclass's type. Base implements Extension by storing each value in a
 * nullable field, where null means never set, and every setter ends by returning this_().
 */
package com.lanmeno.jvm.compile;

public interface CompileEventBuilder {
    CompileEventBuilder compiler(String compiler);

    CompileEventBuilder tier(CompilationTier tier);

    CompileEventBuilder id(int id);

    CompileEventBuilder methodName(String methodName);

    CompileEventBuilder signature(String signature);

    CompileEventBuilder score(int score);

    CompileEventBuilder bytes(int bytes);

    CompileEventBuilder osr();

    CompileEventBuilder osr(boolean osr);

    CompileEventBuilder osr(int entryBci);

    CompileEventBuilder native_();

    CompileEventBuilder native_(boolean native_);

    CompileEventBuilder synchronized_();

    CompileEventBuilder synchronized_(boolean synced);

    CompileEventBuilder handlesExceptions();

    CompileEventBuilder handlesExceptions(boolean catches);

    CompileEventBuilder blocking();

    CompileEventBuilder blocking(boolean blocks);

    interface Extension<E extends Extension<E>> {
        E compiler(String compiler);

        E tier(CompilationTier tier);

        E id(int id);

        E methodName(String methodName);

        E signature(String signature);

        E score(int score);

        E bytes(int bytes);

        E osr();

        E osr(boolean osr);

        E osr(int entryBci);

        E native_();

        E native_(boolean native_);

        E synchronized_();

        E synchronized_(boolean synced);

        E handlesExceptions();

        E handlesExceptions(boolean catches);

        E blocking();

        E blocking(boolean blocks);
    }

    /**
     * A concrete subclass must declare itself as E, e.g. class Foo extends Base<Foo>, or the cast
     * in this_() hands back an object of the wrong type and a ClassCastException appears where the
     * result is used; Base implements only Extension, not CompileEventBuilder.
     */
    abstract class Base<E extends Extension<E>> implements CompileEventBuilder.Extension<E> {
        protected String compiler;
        protected CompilerId compilerId;
        protected CompilationTier tier;
        protected CompilationId id;
        protected String methodName;
        protected String sig;
        protected Integer score;
        protected Integer bytes;
        protected Boolean osr;
        protected Integer entryBci;
        protected Boolean native_;
        protected Boolean synchronized_;
        protected Boolean handlesExceptions;
        protected Boolean blocking;

        @Override
        public E compiler(final String compiler) {
            this.compiler = compiler;
            return this_();
        }

        /**
         * Declared in neither interface, so it is callable only on Base or its subclasses; the int
         * becomes a CompilerId through CompilerId.fromInt.
         */
        public E compilerId(int compilerId) {
            this.compilerId = CompilerId.fromInt(compilerId);
            return this_();
        }

        @Override
        public E tier(final CompilationTier tier) {
            this.tier = tier;
            return this_();
        }

        @Override
        public E id(final int id) {
            // Wraps the raw int with CompilationId.of, so 0 yields an id equal to
            // CompilationId.INVALID.
            this.id = CompilationId.of(id);
            return this_();
        }

        @Override
        public E methodName(final String qName) {
            this.methodName = qName;
            return this_();
        }

        @Override
        public E signature(final String sig) {
            this.sig = sig;
            return this_();
        }

        @Override
        public E osr() {
            return osr(true);
        }

        @Override
        public E osr(final boolean osr) {
            this.osr = osr;
            return this_();
        }

        /**
         * Sets the osr flag as well as entryBci; a later osr(false) clears the flag but leaves
         * entryBci as it was.
         */
        @Override
        public E osr(final int entryBci) {
            this.osr = true;
            this.entryBci = entryBci;
            return this_();
        }

        @Override
        public E score(final int score) {
            this.score = score;
            return this_();
        }

        @Override
        public E bytes(final int bytes) {
            this.bytes = bytes;
            return this_();
        }

        /**
         * Each no-argument flag method delegates to its boolean version with true, so the field
         * holds TRUE rather than staying null.
         */
        @Override
        public E native_() {
            return native_(true);
        }

        @Override
        public E native_(final boolean native_) {
            this.native_ = native_;
            return this_();
        }

        @Override
        public E synchronized_() {
            return synchronized_(true);
        }

        @Override
        public E synchronized_(final boolean synced) {
            this.synchronized_ = synced;
            return this_();
        }

        @Override
        public E handlesExceptions() {
            return handlesExceptions(true);
        }

        @Override
        public E handlesExceptions(final boolean catches) {
            this.handlesExceptions = catches;
            return this_();
        }

        @Override
        public E blocking() {
            return blocking(true);
        }

        @Override
        public E blocking(final boolean blocks) {
            this.blocking = blocks;
            return this_();
        }

        /**
         * Casts this to E without a runtime check, which is correct only when the subclass is
         * itself E.
         */
        @SuppressWarnings("unchecked")
        protected final E this_() {
            return (E) this;
        }

    }
}
