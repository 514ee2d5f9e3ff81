package com.lanmeno.zing.console.matchers;

import com.lanmeno.jvm.compile.CompileMadeNotEntrant;

public class ZephyrMadeNotEntrantLineMatcher extends ZephyrCompileLineMatcher<CompileMadeNotEntrant> {
    //  20433   52    !   1     Nashorn::action (146 bytes)   made not entrant
    //
    //TestJdk jdk/nashorn/internal/codegen/FindProperty$Scope.location ()D @ 2 (3 bytes)   
    //null: OSR invalidated by java.lang.Error: Abort: leaking oop: obj @ 0x40b756d220 type 'jdk/nashorn/tools/Shell'
    //
    //TestJdk jdk/nashorn/tools/Shell.getErrorStream ()Ljava/io/PrintStream; @ 8 (12 bytes)
    //null: marked for evict by setTth5 method:system NEva false 5
    //
    //TestJdk jdk/nashorn/internal/ir/IndexNode.getBase ()Ljdk/nashorn/internal/ir/Expression; @ 4 (8 bytes)
    //null: marked for trap by OutOfPlaceHeapPatch method:Zing cEva true 3 Zing Heap Patch uninstall
    //
    //TestJdk jdk/nashorn/internal/ir/ReturnNode.getExpression ()Ljdk/nashorn/internal/ir/Expression; @ 1 (5 bytes)
    //null: marked for cross modifying by HotSwap method:Zing cEva true 3 Generation call site relink
    //
    // null: forced patched

    public ZephyrMadeNotEntrantLineMatcher() {
        super("made not entrant");
    }

    /**
     * A ": " after the event type introduces a reason phrase that ends at the first '.'. Without
     * it, the preamble is skipped up to its '.' and the builder's reason stays "unknown".
     */
    @Override
    protected void processPreamble(ZephyrCompileLineParser parser, ZingCompileEventBuilder builder) {
        if (parser.matches(": ")) {
            String reason = parser.readStringPhrase();
            if (reason.contains("replaced by new compilation")) {
                reason = "replaced";
            }
            builder.reason(reason);
        } else {
            parser.consumePreamble();
        }
    }
    @Override
    protected final CompileMadeNotEntrant fromMatch(ZingCompileEventBuilder builder) {
        return builder.makeNotEntrant();
    }
}
