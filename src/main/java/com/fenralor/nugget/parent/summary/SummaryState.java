/*
 * Common type for list entries; EMPTY marks an index whose lookup failed.
 */
package com.fenralor.nugget.parent.summary;

abstract class SummaryState {

    static final SummaryState EMPTY = new SummaryState() { };

}
