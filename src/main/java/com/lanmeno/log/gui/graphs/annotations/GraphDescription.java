/*
 * Describes one graph as an annotation: its title, ordering position, series, target units, axis
 * labels and pluggable classes. GraphsDefinitionProvider reads these values by reflection to build
 * a GraphDefinition, which later reads title, units, position and labels straight from this
 * annotation. The nested defaults act as markers or no-op filters. They let callers leave
 * label_converter and filter unset, and the provider tells them apart from real choices by
 * comparing classes.
 */
package com.lanmeno.log.gui.graphs.annotations;

import com.lanmeno.log.gui.graphs.spi.GraphDescriptionFilter;
import com.lanmeno.log.gui.graphs.spi.GraphSeries;
import com.lanmeno.log.gui.graphs.spi.SeriesComparator;
import com.lanmeno.log.model.api.LogModel;
import com.lanmeno.log.model.api.LogUnits;
import com.lanmeno.log.model.spi.LogRecordLabelConverter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface GraphDescription {
    String                                                title();
    int                                                 position()      default Integer.MAX_VALUE;
    GraphSeries[]                                        series();
    /**
     * Every series value is converted into these units by the provider's converter, and their
     * abbreviation feeds the default y-axis label.
     */
    LogUnits                                             units();
    String                                                xlabel()      default "Elapsed Time";
    /**
     * An empty ylabel makes GraphDefinition.getYLabel build "Value" plus the units abbreviation.
     */
    String                                                ylabel()      default "";
    /**
     * The provider compares this class with DefaultLabelConverter.class and, on a match, leaves
     * the graph without a label converter.
     */
    Class<? extends LogRecordLabelConverter>              label_converter()              default DefaultLabelConverter.class;
    Class<? extends SeriesComparator>                     series_comparator()            default SeriesComparator.Default.class;
    Class<? extends GraphDescriptionFilter>               filter()                       default DefaultGraphDescriptionFilter.class;
    
    /**
     * Serves only as the "no converter" marker; the provider never instantiates it, so its methods
     * throw if reached.
     */
    public static final class DefaultLabelConverter implements LogRecordLabelConverter{

        @Override
        public String[] getLabels() {
            throw new InternalError("Should not be called");
        }

        @Override
        public String convert(double value) {
            throw new InternalError("Should not be called");
        }
        
    }
    
    /**
     * Default filter that accepts every log model, so the graph is always created.
     */
    public static final class DefaultGraphDescriptionFilter implements GraphDescriptionFilter{

        @Override
        public boolean isApplicable(LogModel logModel) {
            return true;
        }
    }    
}
