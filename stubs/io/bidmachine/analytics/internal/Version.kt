// Stand-in for the BidMachine analytics SDK's Version (major.minor.patch, ordered by those numbers).
package io.bidmachine.analytics.internal

data class Version(val major: Int, val minor: Int, val patch: Int) : Comparable<Version> {

    override fun compareTo(other: Version): Int =
        compareValuesBy(this, other, Version::major, Version::minor, Version::patch)

    override fun toString(): String = "$major.$minor.$patch"
}
