/*
 * Builds the HTML tooltip for one data point of a chart. getTooltip passes the work to
 * getTooltipImpl through TimeAdjustmentSupport.withLogModel, using the graph's log model. The impl
 * reads the record and its converter from the series and formats the value according to the list's
 * aggregation. It then adds a header row with the series label. When another point of the same
 * series in the same graph is selected, the rows also show time, value and item-number differences
 * from that selection; otherwise they show only the point's own time, value and, optionally, its
 * item number.
 */
package com.lanmeno.log.ui.impl;

import com.lanmeno.log.gui.config.api.Config;
import com.lanmeno.log.gui.graphs.api.DataSeries;
import com.lanmeno.log.gui.graphs.api.GraphDefinition;
import com.lanmeno.log.gui.graphs.spi.GraphTooltipProvider;
import com.lanmeno.log.gui.model.Context;
import com.lanmeno.log.gui.model.DisplayTimeModel;
import com.lanmeno.log.gui.model.UIElement;
import com.lanmeno.log.gui.model.UIElementSelectionModel;
import com.lanmeno.log.gui.utils.UIUtils;
import com.lanmeno.log.gui.utils.jfreechart.JFreeChartRecordElement;
import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.model.api.LogRecordsList;
import com.lanmeno.log.model.api.RelativeTimestamp;
import com.lanmeno.log.model.spi.LogDataConverter;
import com.lanmeno.log.parser.api.Aggregation;
import com.lanmeno.log.parser.impl.c4.records.GCRecord;
import com.lanmeno.log.parser.support.TimeAdjustmentSupport;

import java.text.NumberFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class GraphTooltipProviderImpl implements GraphTooltipProvider {

    private static final NumberFormat nf = UIUtils.getNumberFormat();

    @Override
    public String getTooltip(GraphDefinition graphDefinition, int seriesIndex, int itemIndex, int valueFractionDigits) {
        return TimeAdjustmentSupport.withLogModel(
                graphDefinition.getLogModel(),
                () -> getTooltipImpl(graphDefinition, seriesIndex, itemIndex, valueFractionDigits));
    }

    /**
     * seriesIndex must address a series in graphDefinition.getGraphData() and itemIndex a record
     * in that series' list, because both lists are indexed without checks.
     */
    private String getTooltipImpl(GraphDefinition graphDefinition, int seriesIndex, int itemIndex, int valueFractionDigits) {

        List<DataSeries> graphData = graphDefinition.getGraphData();
        DataSeries ds = graphData.get(seriesIndex);
        LogRecordsList<?> recordsList = ds.getData();
        LogRecord record = recordsList.get(itemIndex);
        LogDataConverter c = ds.getConverter();
        RelativeTimestamp recordTime = record.getEventRelativeTimestamp();

        Aggregation aggregation = recordsList.getAggregation();

        // For aggregated lists the shown value is the aggregate at itemIndex rather than the raw
        // record value, and the comparison below uses the same choice for the selected point.
        Double recordValue = (aggregation == Aggregation.UNSPECIFIED) ? c.getValue(record) : recordsList.getAggregatedValue(itemIndex);

        String valueUnits = c.getValueUnits().toString();
        String value;
        // COUNT shows only the integer part with no units, for example 5.0 becomes "5". SUM
        // formats the aggregate through the converter, and UNSPECIFIED lets the converter format
        // the record itself. Any other Aggregation constant ends in InternalError.
        switch(aggregation){
            case COUNT:
                value = ""+recordValue.intValue();
                valueUnits = "";
                break;
            case SUM:
                value = c.getValueAsText(recordValue, valueFractionDigits);
                break;
            case UNSPECIFIED:
                value = c.getValueAsText(record, valueFractionDigits);
                break;
            default:
                throw new InternalError("Unhandled aggregation");
        }

        StringBuilder sb = new StringBuilder("<html>");
        sb.append("<table class='tooltip'>");
        sb.append("<tr style='border-bottom-width: 1; border-bottom-style: solid; border-bottom-color: gray;'><td colspan=2>").append(ds.getLabel());
        // Aggregated series name their function in the header, while a plain GC record shows its
        // type instead.
        if(aggregation != Aggregation.UNSPECIFIED) {
            sb.append(" <font color=#aaaaaa>[ƒ(x) = ").append(aggregation.name()).append("]</font>");
        } else if(record instanceof GCRecord) {
            sb.append(" <font color=#aaaaaa>[").append(((GCRecord)record).type).append("]</font>");
        }
        sb.append("</td></tr>");

        DisplayTimeModel dtm = Context.lookup(DisplayTimeModel.class);
        DisplayTimeModel.Units units = dtm.getUnits();
        // ABSOLUTE is replaced by AUTO only for the difference column, which goes through
        // units.fromMillis; the point's own time still goes through dtm.toString.
        if (DisplayTimeModel.Units.ABSOLUTE == units) units = DisplayTimeModel.Units.AUTO;

        long tdiff;
        double vdiff;
        double percent;
        String sign;
        UIElement selection = UIElementSelectionModel.getInstance().getSelectedElement();
        JFreeChartRecordElement sel = (selection instanceof JFreeChartRecordElement) ? (JFreeChartRecordElement) selection : null;

        // The comparison applies only when the selection is a chart record element of this same
        // graph instance (compared by reference), in the same series, and on a different item.
        // Hovering over the selected point itself takes the plain branch.
        if(sel != null && graphDefinition == sel.graphDefinition && sel.seriesIndex == seriesIndex && (sel.itemIndex != itemIndex)) {
            LogRecord selRecord = sel.getLogRecord();
            RelativeTimestamp selTime = selRecord.getEventRelativeTimestamp();

            // relative time difference
            tdiff = (long) RelativeTimestamp.delta(recordTime, selTime, TimeUnit.MILLISECONDS);
            // Non-negative differences get an explicit "+"; negative ones already carry their
            // minus sign from formatting.
            sign = (tdiff >= 0) ? "+" : "";
            sb.append(
                    String.format("<tr><th>Time:</th><td align='right' style='padding: 0 10 0 10';>%s</td><td>(%s%s)</td></tr>",
                    dtm.toString(recordTime),
                    sign,
                    units.fromMillis(tdiff, true)));

            Double selValue = aggregation != Aggregation.UNSPECIFIED ? recordsList.getAggregatedValue(sel.itemIndex) : c.getValue(selRecord);

            // absolute value difference
            vdiff = recordValue - selValue;
            sign = (vdiff >= 0) ? "+" : "";
            // The percentage is skipped when the selected value is zero, to avoid dividing by it.
            // For example, a record value of 12 against a selected 10 gives "+2" and
            // 12*100/10-100, which prints as "+20.00%".
            if(selValue != 0D) {
                // relative value difference in percents
                percent = (recordValue * 100.0D/selValue) - 100;
                sb.append(
                        String.format("<tr><th>Value:</th><td align='right' style='padding: 0 10 0 10';>%s</td><td>(%s%s %s, %s%.2f%%)</td></tr>",
                        value,
                        sign,
                        UIUtils.getNumberFormat().format(vdiff),
                        valueUnits,
                        sign,
                        percent));
            } else {
                sb.append(
                        String.format("<tr><th>Value:</th><td align='right' style='padding: 0 10 0 10';>%s</td><td>(%s%s %s)</td></tr>",
                        value,
                        sign,
                        UIUtils.getNumberFormat().format(vdiff),
                        valueUnits));
            }

            if(Config.isActive("SHOW_ITEM_NUM_IN_TOOLTIP")) {
                // point number difference
                int idiff = itemIndex - sel.itemIndex;
                sign = (idiff >= 0) ? "+" : "";
                // Item numbers are shown 1-based. For example, hovering over index 4 with index 1
                // selected prints 5 and (+3).
                sb.append(String.format("<tr><th style='padding: 10 0 0 0';><font color=#555555>Item#:</font></th><td align='right' style='padding: 10 10 0 10';><font color=#555555>%s</font></td><td style='padding: 10 0 0 0';><font color=#555555>(%s%s)</font></td></tr>", nf.format(itemIndex+1), sign, nf.format(idiff)));
            }

        } else {
            // just display present point value and time
            sb.append(
                    String.format("<tr><th>Time:</th><td align='right' style='padding: 0 10 0 10';>%s</td></tr><tr><th>Value:</th><td align='right' style='padding: 0 10 0 10';>%s</td></tr>",
                            dtm.toString(recordTime),
                            value));

            if(Config.isActive("SHOW_ITEM_NUM_IN_TOOLTIP")) {
                // point number
                sb.append(
                        String.format("<tr><th style='padding: 10 0 0 0';><font color=#555555>Item#:</font></th><td style='padding: 10 10 0 10'; align='right'><font color=#555555>%s</font></td></tr>", nf.format(itemIndex+1)));
            }
        }
        sb.append("</table>");

        return sb.toString();
    }
}
