/*
 * Declares the contract for anything exposing a list of partition entries.
 */
package com.dratalin

interface PartitionTable {
    val partitionTableEntries: List<PartitionInfo>
}
