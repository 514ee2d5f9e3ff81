/*
 * Provides two parser factories for G1 logs. One builds a G1_LogParser and the other a
 * G1U_LogParser, each over a SingleFileLogModel labelled 'G1' or 'G1U' for the given path.
 */
package com.lanmeno.log.parser.impl.g1;

import com.lanmeno.log.parser.spi.ParserFactory;
import com.lanmeno.log.parser.spi.UserInteractionHandler;
import com.lanmeno.log.parser.support.SingleFileLogModel;

import java.nio.file.Path;

public final class G1_ParserFactories {
    
    private G1_ParserFactories() {
    }
    
    public final static class G1_ParserFactory extends ParserFactory<G1_LogParser> {
        
        public G1_ParserFactory() {
            // Both factories pass HIGH confidence and 'G1 Evacuation Pause' in the first array;
            // the second array holds '[GC pause' here and 'GC(' in the other factory.
            super(Confidence.HIGH, new String[] { "G1 Evacuation Pause" }, new String[] {"[GC pause" });
        }

        @Override
        public G1_LogParser createParser(Path path, UserInteractionHandler ui) {
            return new G1_LogParser(new SingleFileLogModel("G1", path));
        }
    }
    
    public final static class G1_UnifiedParserFactory extends ParserFactory<G1U_LogParser> {
        
        public G1_UnifiedParserFactory() {
            super(Confidence.HIGH, new String[] { 
                "Using G1", "G1 Humongous Allocation", "G1 Evacuation Pause" 
            }, new String[] { "GC(" });
        }

        @Override
        public G1U_LogParser createParser(Path path, UserInteractionHandler ui) {
            return new G1U_LogParser(new SingleFileLogModel("G1U", path));
        }
    }
    
}
