/*
 * Extends the heap-management virtual-memory statistics row with a gen column and a mapMisses
 * count, and shares the parent's HMSVH/HMSV markers and field description file. Its Parser accepts
 * only headers starting with gen, so this parser and the parent's split rows with the same markers
 * between them.
 */
package com.lanmeno.log.parser.impl.c4.records;

import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.parser.api.ParserException;
import com.lanmeno.log.parser.impl.c4.C4_SingleHeaderDataParser;
import com.lanmeno.log.parser.impl.c4.annotations.C4_FieldsDescription;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.impl.c4.annotations.C4_LogDataRecord;

@C4_LogDataRecord(
        header_marker = "HMSVH",
        data_marker = "HMSV"
)
@C4_FieldsDescription(file="c4/HeapManagementVStatsRecord")
public class HeapManagementVStatsMultiSpaceRecord extends HeapManagementVStatsRecord{

    @C4_GCLogRecordField(header="gen")
    public String gen ;


    @C4_GCLogRecordField(header="mapMisses", defaultUnits = LogUnits.COUNT)
    public int map_misses;


    public static final class Parser extends C4_SingleHeaderDataParser<HeapManagementVStatsMultiSpaceRecord>{

        public Parser() {
            super(HeapManagementVStatsMultiSpaceRecord.class);
        }

        @Override
        protected boolean parseHeaderImpl(String header) throws ParserException {
            // A header not starting with gen is refused before the base parser sees it; otherwise
            // "gen:" is rewritten as "gen :" before the base parser splits the header.
            return header.startsWith("gen") && super.parseHeaderImpl(header.replace("gen:", "gen :"));
        }
    }


}
