package com.dratalin

/** 记录上传（uploadEditData、uploadQRVisitRecord），即 [EditDataUploader] */
typealias RecordUploader = EditDataUploader
