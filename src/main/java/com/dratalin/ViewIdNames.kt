package com.dratalin

/** The view ids (ViewIds) under the name HintDialog uses. */
typealias Glue = ViewIds
