package app.draw

/** Draws a style's texts onto a photo and saves the result. */
interface DrawSource {
    suspend fun loadDrawResult(params: DrawParameters): Result<DrawResult>
}
