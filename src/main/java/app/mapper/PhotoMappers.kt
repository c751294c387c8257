/*
 * Converts field by field between the draw module's parameters and results and the drawable
 * module's photo request and result types.
 */
package app.mapper

import app.draw.DrawParameters
import app.draw.DrawResult
import drawable.DynamicData
import drawable.PhotoResult
import drawable.PhotoSpec

fun DrawParameters.asPhotoRequest(): PhotoSpec =
    PhotoSpec(inputFile, outputFile, styleId, dataList.map { DynamicData(it.key, it.text, it.name) }, quality)

fun PhotoResult.asDrawResult(): DrawResult = DrawResult(file, output, styleId)
