/*
 * Builds records of an annotated data class straight from its constructor signature. On the first
 * matching line it picks a public constructor for the header version and caches it. For every
 * line, each parameter's declared type picks an InputBuffer reader, so parameter order must mirror
 * field order on the line. Supported types are String, KlassLoaderType, KlassKind, int, Integer,
 * long, boolean and List of Integer, Long, PersistentKlassId or PersistentMethodId; Integer reads
 * as null when the line has ended.
 */
package com.lanmeno.zing.profilelog.internals;

import com.lanmeno.gulp.Emitter;
import com.lanmeno.jvm.klass.KlassKind;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.klassloader.KlassLoaderType;
import com.lanmeno.jvm.method.PersistentMethodId;
import com.lanmeno.zing.profilelog.ProfileHeader;
import com.lanmeno.zing.profilelog.ProfileVersion;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * @param <T> profile log record type
 */
public final class ProfileReflectiveLineMatcher<T> extends ProfileLineMatcher<T> {
    private final Class<T> dataClass;
    /**
     * Null until the first process call; then fixed by the header seen at that time and reused for
     * every later line.
     */
    private Constructor<T> ctor;

    public ProfileReflectiveLineMatcher(final Class<T> dataClass) {
        super(dataClass);
        this.dataClass = dataClass;
        this.ctor = null;
    }

    private static <T> Constructor<T> getConstructor(Class<T> dataClass, ProfileHeader header) {
        final Constructor<?>[] ctors = dataClass.getConstructors();
        if (ctors.length == 1) {
            @SuppressWarnings("unchecked")
            Constructor<T> casted = (Constructor<T>)ctors[0];
            return casted;
        }
        // Starting at 0 with a >= comparison means an annotation value of 0 can match while
        // negative values never do; on equal values the later constructor in getConstructors order
        // wins.
        Constructor<?> closestCtor = null;
        int closestVersion = 0;
        final int targetVersion = header.version;
        for (Constructor<?> curCtor : ctors) {
            final ProfileVersion versionAnno = curCtor.getAnnotation(ProfileVersion.class);
            if (versionAnno != null) {
                final int curVersion = versionAnno.value();
                if ((curVersion <= targetVersion) &&
                    (curVersion >= closestVersion)) {
                    closestVersion = curVersion;
                    closestCtor = curCtor;
                }
            }
        }
        if (closestCtor == null) {
            throw new IllegalStateException(
                    "No constructor found for version " + targetVersion + " for " + dataClass.getSimpleName());
        } else {
            @SuppressWarnings("unchecked")
            Constructor<T> casted = (Constructor<T>)closestCtor;
            return casted;
        }
    }

    @Override
    protected void process(ProfileHeader version, InputBuffer buffer, Emitter<T> emitter) throws Exception {
        if (ctor == null) {
            ctor = getConstructor(dataClass, version);
            // Lets newInstance succeed even when the data class itself is not accessible from this
            // package.
            ctor.setAccessible(true);
        }

        // Generic types, not raw classes, so that get can see the element type of a List
        // parameter.
        final Type[] paramTypes = ctor.getGenericParameterTypes();
        final Object[] params = new Object[paramTypes.length];
        try {
            for (int i = 0; i < paramTypes.length; i++) {
                params[i] = get(buffer, paramTypes[i]);
            }
        } catch (NumberFormatException e) {
            throw new IllegalStateException("malformed record: " + dataClass, e);
        }
        try {
            emitter.fire(ctor.newInstance(params));
        } catch (InstantiationException e) {
            throw new IllegalStateException("Failed to construct object for record: " + getRecordId(dataClass), e);
        }
    }

    /**
     * Matches declared types exactly, so Long, short or a List subtype as a parameter falls
     * through to "unsupported type". Integer reads an optional value while Long has no optional
     * form here.
     */
    private static Object get(final InputBuffer buffer, final Type type) {
        if (type.equals(String.class)) {
            return buffer.readIdentifier();
        } else if (type.equals(KlassLoaderType.class)) {
            return buffer.readClassLoaderType();
        } else if (type.equals(KlassKind.class)) {
            return buffer.readClassKind();
        } else if (type.equals(int.class)) {
            return buffer.readInt();
        } else if (type.equals(Integer.class)) {
            return buffer.readOptionalInteger();
        } else if (type.equals(long.class)) {
            return buffer.readLong();
        } else if (type.equals(boolean.class)) {
            return buffer.readBoolean();
        } else if (isList(type)) {
            final Class<?> elementType = getElementType(type);
            if (elementType.equals(Integer.class)) {
                return buffer.readIntList();
            } else if (elementType.equals(Long.class)) {
                return buffer.readLongList();
            } else if (elementType.equals(PersistentKlassId.class)) {
                return buffer.readPersistentKlassIdList();
            } else if (elementType.equals(PersistentMethodId.class)) {
                return buffer.readPersistentMethodIdList();
            } else {
                throw new IllegalStateException("unsupported list element type: " + elementType);
            }
        } else {
            throw new IllegalStateException("unsupported type: " + type);
        }
    }

    /**
     * Only a parameterized List itself counts; a raw List or an ArrayList parameter is not treated
     * as a list.
     */
    private static boolean isList(final Type type) {
        if (! (type instanceof ParameterizedType)) {
            return false;
        }
        final ParameterizedType paramType = (ParameterizedType) type;
        if (! paramType.getRawType().equals(List.class)) {
            return false;
        }
        return true;
    }

    /**
     * Casting the first type argument to Class throws ClassCastException for a wildcard or nested
     * generic such as List<List<Integer>>.
     */
    private static Class<?> getElementType(final Type type) {
        if (! (type instanceof ParameterizedType)) {
            throw new IllegalArgumentException();
        }
        final ParameterizedType paramType = (ParameterizedType) type;
        return (Class<?>) paramType.getActualTypeArguments()[0];
    }
}
