/*
 * Java type resolution helpers: a names java.lang.Class, b picks a projection for a type
 * parameter, and c builds JavaTypeAttributes from a TypeUsage.
 */
package kotlin.reflect.jvm.internal.impl.load.java.lazy.types

import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.components.TypeUsage
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.types.StarProjectionImpl
import kotlin.reflect.jvm.internal.impl.types.TypeProjection
import kotlin.reflect.jvm.internal.impl.types.TypeProjectionImpl
import kotlin.reflect.jvm.internal.impl.types.starProjectionType

val a = FqName("java.lang.Class")

internal fun b(typeParameter: TypeParameterDescriptor, attr: JavaTypeAttributes): TypeProjection {
    // SUPERTYPE usage wraps the parameter's star-projection type in a TypeProjectionImpl; any
    // other usage returns a StarProjectionImpl.
    if (attr.e() == TypeUsage.SUPERTYPE) {
        return TypeProjectionImpl(typeParameter.starProjectionType())
    } else {
        return StarProjectionImpl(typeParameter)
    }
}

/**
 * A null typeParameter leaves visitedTypeParameters null, and a given one becomes a one-element
 * set.
 */
fun TypeUsage.c(
        isContravariant: Boolean = false,
        typeParameter: TypeParameterDescriptor? = null
) = JavaTypeAttributes(this, isContravariant = isContravariant, visitedTypeParameters = typeParameter?.let { setOf(it) })
