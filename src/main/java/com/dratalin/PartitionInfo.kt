/*
 * Holds a partition's type, starting logical block address and sector count; only code in the same
 * module can change them.
 */
package com.dratalin

class PartitionInfo(partitionType: Int, logicalBlockAddress: Int, totalNumberOfSectors: Int) {
    var partitionType: Int = partitionType
        internal set

    var logicalBlockAddress: Int = logicalBlockAddress
        internal set

    var totalNumberOfSectors: Int = totalNumberOfSectors
        internal set
}
