/*
 * Base class for parsed record types that takes field metadata from annotations. Fields carrying
 * C4_GCLogRecordField count as primary and get a spec of the form "%{header}". Fields with
 * LogRecordCalculatedField are resolved to the public fields they depend on, and those names also
 * go into the field notes. Short descriptions are looked up in a resource bundle named by the
 * class's C4_FieldsDescription before falling back to the base class.
 */
package com.lanmeno.log.parser.impl.c4.spi;

import com.lanmeno.log.model.api.LogRecord;
import com.lanmeno.log.parser.impl.c4.annotations.C4_FieldsDescription;
import com.lanmeno.log.parser.impl.c4.annotations.C4_GCLogRecordField;
import com.lanmeno.log.parser.spi.annotations.LogRecordCalculatedField;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class C4_LogRecord extends LogRecord
{

  @Override
  protected boolean isPrimaryField(Field field)
  {
    return field.getAnnotation(C4_GCLogRecordField.class) != null;
  }

  @Override
  protected List<String> getFieldNotes(Field field)
  {
    // A dependency note comes before the base class notes, e.g. "Calculated field. Depends on: a,
    // b", with the names taken from getFieldName.
    List<String> result = new ArrayList<String>();

    List<String> fields =
            getDerivedFromFields(field)
                    .stream()
                    .map(this::getFieldName)
                    .collect(Collectors.toList());

    if (!fields.isEmpty())
    {
      result.add("Calculated field. Depends on: " + String.join(", ", fields));
    }

    result.addAll(super.getFieldNotes(field));
    return result;
  }

  @Override
  protected Set<Field> getDerivedFromFields(Field field)
  {
    LogRecordCalculatedField annotation = field.getAnnotation(LogRecordCalculatedField.class);

    if (annotation != null)
    {
      // Each name in deps is looked up with getField, which finds only public fields of this class
      // or its supertypes. A name that is not found is logged and dropped, and the resulting set
      // merges duplicates and keeps no order.
      String deps[] = annotation.deps();
      return Arrays
              .stream(deps)
              .map((String n) ->
              {
                try
                {
                  return getClass().getField(n);
                } catch (NoSuchFieldException | SecurityException ex)
                {
                  Logger.getLogger(C4_LogRecord.class.getName()).log(Level.SEVERE, null, ex);
                }
                return null;
              })
              .filter(Objects::nonNull)
              .collect(Collectors.toSet());
    } else
      return Collections.emptySet();
  }

  @Override
  protected String getFieldShortDescription(Field field)
  {
    C4_FieldsDescription annotation = getClass().getAnnotation(C4_FieldsDescription.class);

    if (annotation != null && !annotation.file().isEmpty())
    {
      // For file "c4/ThreadCpuUsage" the bundle base name is "descriptions/c4/ThreadCpuUsage",
      // read for the default locale. If no such bundle exists, getBundle throws
      // MissingResourceException.
      ResourceBundle bundle = ResourceBundle.getBundle("descriptions/"+annotation.file(), Locale.getDefault());

      if (bundle != null)
      {
        String key = field.getName();

        // A field whose name contains "_oldfmt" after its first character shares the description
        // of the plain name, so "cores_oldfmt" looks up "cores". A missing key or blank text falls
        // through to the base class.
        int idx = key.indexOf("_oldfmt");

        if (idx > 0)
          key = key.substring(0, idx);

        if (bundle.containsKey(key))
        {
          String description = bundle.getString(key).trim();
          if (!description.isEmpty())
            return description;
        }
      }
    }

    return super.getFieldShortDescription(field);
  }

  @Override
  protected String getFieldSpec(Field field)
  {
    // A field annotated with header "cores" gets the spec "%{cores}"; a field without the
    // annotation gets null.
    return field.isAnnotationPresent(C4_GCLogRecordField.class)
           ? "%{" + field.getAnnotation(C4_GCLogRecordField.class).header() + "}"
           : null;
  }



}//class C4_LogRecord
