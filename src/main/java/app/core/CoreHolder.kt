package app.core

import app.hints.RecommendationController

/**
 * The recommendations as the app start sees them: the app start action (SwitchedFlowAction case 1)
 * shows the [controller]'s list when [enabled].
 */
class CoreHolder(val enabled: Boolean, val controller: RecommendationController)
