/*
 * Declares an empty singleton object with no members.
 */
package com.zalderia.blueprint.util

object CertUtil
