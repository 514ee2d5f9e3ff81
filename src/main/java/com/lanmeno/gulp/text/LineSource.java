package com.lanmeno.gulp.text;

import com.lanmeno.gulp.Emitter;
import com.lanmeno.gulp.io.IoProvider;
import com.lanmeno.gulp.sources.Source;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;

/**
 * The lines of a text, numbered from 1. Each pass opens a new reader and closes it at the end,
 * also when the pass stops early.
 */
public final class LineSource implements Source<Line> {
    private final IoProvider<Reader> ioProvider;

    public LineSource(File file) {
        this(() -> new FileReader(file));
    }

    public LineSource(IoProvider<Reader> ioProvider) {
        this.ioProvider = ioProvider;
    }

    @Override
    public Class<Line> type() {
        return Line.class;
    }

    @Override
    public void forEach(Emitter<? super Line> sink) throws Exception {
        try (BufferedReader reader = new BufferedReader(ioProvider.open())) {
            int num = 0;
            for (String text = reader.readLine(); text != null; text = reader.readLine()) {
                sink.fire(new Line(++num, text));
            }
        }
    }
}
