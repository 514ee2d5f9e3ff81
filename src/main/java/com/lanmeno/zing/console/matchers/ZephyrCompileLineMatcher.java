package com.lanmeno.zing.console.matchers;

import com.lanmeno.gulp.Emitter;
import com.lanmeno.gulp.text.Line;
import com.lanmeno.gulp.text.LineMatcher;
import com.lanmeno.jvm.compile.OptLevel;

/**
 * Reads the compile lines of one event type, laid out as
 * <pre>
 * id flags compiler event[: reason]. method signature [@ bci] (n bytes) (key value; k1/k2 v1/v2; ...)
 * 123 % !bt 1 started. java/util/HashMap.resize ()V @ 17 (312 bytes) (score 900; thread 4243; wait 1ms)
 * </pre>
 * The six flag columns after the id are: % osr, s synchronized, ! exception handlers,
 * b blocking, the wave trigger (q, t) and the stash flavor (l, v, C); a blank column is unset.
 * The keys are score, thread, wait, cpu/wall, mid/pmid, kid/pkid, addr, size, stash (hit or
 * miss), opt, gen, promoted and updated; other keys are skipped. Lines of another layout or
 * event type give nothing.
 *
 * @param <T> event type
 */
public abstract class ZephyrCompileLineMatcher<T> implements LineMatcher<T> {
    private final String eventType;

    protected ZephyrCompileLineMatcher(String eventType) {
        this.eventType = eventType;
    }

    @Override
    public final void process(Line line, Emitter<T> emitter) throws Exception {
        final ZephyrCompileLineParser parser = new ZephyrCompileLineParser(line);
        if (!Character.isDigit(parser.peekChar())) {
            return;
        }
        final ZingCompileEventBuilder builder = new ZingCompileEventBuilder();
        final T event;
        try {
            builder.id(parser.readCompileId());
            builder.osr(parser.readFlag('%'));
            builder.synchronized_(parser.readFlag('s'));
            builder.handlesExceptions(parser.readFlag('!'));
            builder.blocking(parser.readFlag('b'));
            builder.waveTrigger(parser.readFlag());
            builder.stashFlavor(parser.readFlag());
            builder.zingCompilerId(parser.readZingCompilerId());
            if (!parser.matchesEventType(eventType)) {
                return;
            }
            processPreamble(parser, builder);
            // VM form "java/lang/String.hashCode" to "java/lang/String::hashCode"
            final String method = parser.readMethod();
            final int dot = method.lastIndexOf('.');
            builder.methodName(dot == -1 ? method : method.substring(0, dot) + "::" + method.substring(dot + 1));
            builder.signature(parser.readSignature());
            if (parser.matches("@")) {
                builder.osr(parser.readBci());
            }
            while (parser.isMetaInfoStart()) {
                readMetaInfo(parser, builder);
            }
            event = fromMatch(builder);
        } catch (RuntimeException e) {
            return; // not a line of this layout
        }
        if (event != null) {
            emitter.fire(event);
        }
    }

    private static void readMetaInfo(ZephyrCompileLineParser parser, ZingCompileEventBuilder builder) {
        final String first = parser.readMetaInfoStart();
        if (Character.isDigit(first.charAt(0))) {
            builder.bytes(ZephyrCompileLineParser.parseInt(first));
            parser.expectMetaField("bytes");
        } else {
            readMetaField(first, parser, builder);
            while (parser.matches(";")) {
                readMetaField(parser.readMetaField(), parser, builder);
            }
        }
        parser.expectMetaInfoEnd();
    }

    private static void readMetaField(String key, ZephyrCompileLineParser parser, ZingCompileEventBuilder builder) {
        final String[] pair;
        switch (key) {
            case "score":
                builder.score(parser.readMetaIntValue());
                break;
            case "thread":
                builder.threadId(parser.readMetaIntValue());
                break;
            case "wait":
                builder.waitMs(parser.readMetaIntValue("ms"));
                break;
            case "cpu/wall":
                pair = parser.readMetaValuePair();
                builder.cpuCompileTimeMs(ZephyrCompileLineParser.parseInt(pair[0], "ms"));
                builder.wallclockCompileTimeMs(ZephyrCompileLineParser.parseInt(pair[1], "ms"));
                break;
            case "mid/pmid":
                pair = parser.readMetaValuePair();
                builder.methodId(ZephyrCompileLineParser.parseLong(pair[0]));
                builder.persistentMethodId(ZephyrCompileLineParser.parseLong(pair[1]));
                break;
            case "kid/pkid":
                pair = parser.readMetaValuePair();
                builder.klassId(ZephyrCompileLineParser.parseInt(pair[0]));
                builder.persistentKlassId(ZephyrCompileLineParser.parseInt(pair[1]));
                break;
            case "addr":
                builder.blobAddress(ZephyrCompileLineParser.parseHexLong(parser.readMetaStringValue()));
                break;
            case "size":
                builder.blobSize(ZephyrCompileLineParser.parseHexInt(parser.readMetaStringValue()));
                break;
            case "stash":
                builder.hitStash(parser.readMetaStringValue().equals("hit"));
                break;
            case "opt":
                builder.optLevel(OptLevel.fromString(parser.readMetaStringValue()));
                break;
            case "gen":
                builder.generation(parser.readMetaIntValue());
                break;
            case "promoted":
                builder.promoted(parser.readMetaIntValue());
                break;
            case "updated":
                builder.scoreUpdated(parser.readMetaLongValue());
                break;
            default:
                parser.readMetaStringValue();
        }
    }

    /**
     * Reads what follows the event type up to and including the '.': a ": reason" phrase sets
     * the builder's reason.
     */
    protected void processPreamble(ZephyrCompileLineParser parser, ZingCompileEventBuilder builder) {
        if (parser.matches(": ")) {
            builder.reason(parser.readStringPhrase());
        } else {
            parser.consumePreamble();
        }
    }

    protected abstract T fromMatch(ZingCompileEventBuilder builder);
}
