/*
 * Assigns stable integer indices to distinct string labels and stores the label list in Config so
 * the indices survive restarts. getModel hashes the caller's id to a hex key, keeps one instance
 * per key, and loads it from the property DV_ plus that key. The stored form is the labels joined
 * by ';', gzip-compressed and Base64-encoded. getValueIndex answers from the map and, on a miss,
 * appends the label and writes the whole model back to Config.
 */
package com.lanmeno.log.gui.model.api;

import com.lanmeno.log.gui.config.api.Config;
import com.lanmeno.log.gui.model.PersistentModel;
import com.lanmeno.log.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * {@linkplain Model} holds a set of unique labels e.g. String S0 can be present in this model only once.
 * <p>
 * This model can be persisted between application runs using {@linkplain Config}.
 */
public final class PersistentDistinctValuesModel implements PersistentModel {

    /**
     * Instances keyed by hex hash of the id; touched only inside the synchronized getModel.
     */
    private static final Map<String, PersistentDistinctValuesModel> models = new HashMap<>();

    private final List<String> labels = new ArrayList<>();
    /**
     * Maps each label back to its position in labels; the two must stay in step so sorted.get(x)
     * == i means labels.get(i) is x.
     */
    private final Map<String, Integer> sorted = new TreeMap<>();
    private final String id;

    private PersistentDistinctValuesModel(final String id) {
        this.id = id;
    }

    public static synchronized PersistentDistinctValuesModel getModel(String id) {
        // Ids with equal String hash codes share one model; for example any id hashing to 255
        // becomes key "ff" and property "DV_ff".
        id = Integer.toHexString(id.hashCode());
        PersistentDistinctValuesModel model = models.get(id);
        if (model == null) {
            model = new PersistentDistinctValuesModel(id);
            models.put(id, model);
            init(model);
        }
        return model;
    }

    private static void init(final PersistentDistinctValuesModel model) {
        model.initFromExternalString(Config.getProperty(model.getPersistentID()));
    }

    @Override
    public String getPersistentID() {
        return "DV_" + id;
    }

    @Override
    public void initFromExternalString(String data) {
        if (data != null) {
            final byte[] bytes = CommonUtils.decodeBase64(data);
            try (final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(bytes))))) {
                // Reads the first line only and appends its ';'-separated parts in order; the text
                // is decoded with the platform default charset, as it is encoded.
                labels.addAll(Arrays.asList(reader.readLine().split(";")));
            } catch (IOException ex) {
                Logger.getLogger(PersistentDistinctValuesModel.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Indices are rebuilt from list position; if a label occurs twice, the later position
            // is the one kept in sorted.
            int idx = 0;
            for (String label : labels) {
                sorted.put(label, idx++);
            }
        }
    }

    @Override
    public String toExternalString() {
        final StringBuilder sb = new StringBuilder();
        for (String label : labels) {
            sb.append(label).append(';');
        }
        // Drops the trailing separator, so labels a and b become "a;b".
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Closing the gzip stream at the end of the try block writes its trailer before the buffer
        // is read below.
        try (final GZIPOutputStream gzip = new GZIPOutputStream(buffer)) {
            gzip.write(sb.toString().getBytes());
        } catch (final IOException ex) {
            Logger.getLogger(PersistentDistinctValuesModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        return CommonUtils.encodeBase64(buffer.toByteArray());
    }

    /**
     * Returns index for label String. An unknown label is added with the next free index and the model is persisted.
     *
     * @return index for label String
     */
    public Integer getValueIndex(String label) {
        Integer index = sorted.get(label);
        if (index == null) {
            // The next index is the list size, so with three labels stored the new one gets 3;
            // each new label rewrites the whole property.
            index = labels.size();
            sorted.put(label, index);
            labels.add(label);
            Config.setProperty(getPersistentID(), toExternalString());
        }
        return index;
    }
}
