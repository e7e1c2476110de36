package com.dratalin

/** The shared image loader under the name VisitorRecordAdapter calls. */
typealias ImageLoaderManager = ImageLoaderHolder
