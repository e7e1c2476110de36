/*
 * An alias only: both names denote the same presenter class.
 */
package com.dratalin

typealias ScanKeyPresenter = ScanKeyQRCodePresenter
