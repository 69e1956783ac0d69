/*
 * Maps the java.lang.reflect.Modifier bit set returned by D() to a Kotlin visibility and to
 * abstract, static and final flags, calling D() again on each read.
 */
package kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure

import java.lang.reflect.Modifier
import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility
import kotlin.reflect.jvm.internal.impl.descriptors.java.JavaVisibilities
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaModifierListOwner

interface ReflectJavaModifierListOwner : JavaModifierListOwner {
    fun D(): Int

    override val visibility: Visibility
        get() = D().let {
            // Checks run public, then private, then protected, with protected split on the static
            // bit; no access bit gives package visibility. For example, modifiers 0x0C (protected
            // plus static) yield ProtectedStaticVisibility.
            when {
                Modifier.isPublic(it) -> Visibilities.Public
                Modifier.isPrivate(it) -> Visibilities.Private
                Modifier.isProtected(it) -> if (Modifier.isStatic(it)) JavaVisibilities.ProtectedStaticVisibility else JavaVisibilities.ProtectedAndPackage
                else -> JavaVisibilities.PackageVisibility
            }
        }

    override val isAbstract: Boolean
        get() = Modifier.isAbstract(D())

    override val isStatic: Boolean
        get() = Modifier.isStatic(D())

    override val isFinal: Boolean
        get() = Modifier.isFinal(D())
}
