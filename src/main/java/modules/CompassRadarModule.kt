package modules

import compass.CompassSource
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import terrain.TerrainRadar

/**
 * Hands the app-wide unit holders of the compass and the terrain radar to those who inject them
 * (MainActivity), the same objects their view models read.
 */
@Module
@InstallIn(SingletonComponent::class)
object CompassRadarModule {
    @Provides
    fun compassSource(): CompassSource = CompassSource.instance

    @Provides
    fun terrainRadar(): TerrainRadar = TerrainRadar.instance
}
