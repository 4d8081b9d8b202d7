package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

// Holds the config dump routine, which builds a "name = value" line for each engine
// setting; the built strings are not kept.
public final class GameScreen extends BaseCanvas implements Runnable, Listener, Sprite3, Config2, Drawable2 {
	
	public static int configRevision;

	private static byte[][] animFrames;

	/**
	 * Builds one "name = value" line per engine setting and discards each string. Every value is a
	 * literal typed into the line, not read from a field. Changing a setting elsewhere will not
	 * change what this routine builds, so edit both places together.
	 */
	private static void dumpConfig() {
		// Each name is padded with spaces so the "=" lands in the same column on every line. A
		// longer name needs the padding shortened by the same amount to keep the column. For
		// example, "screenWidth" (11 characters) plus its spaces fills the same width as
		// "sprite_fontDisableBackslashChangePaletteEffect" plus its shorter run of spaces.
		new StringBuffer().append("screenWidth                                            = ").append(400).toString();
		new StringBuffer().append("screenHeight                                           = ").append(240).toString();
		// Appending a boolean to a StringBuffer writes the text "true" or "false". Appending an
		// int writes it in decimal, so a negative value such as -1 comes out as "-1".
		new StringBuffer().append("useSystemGc                                            = ").append(false).toString();
		new StringBuffer().append("lowMemoryLimit                                         = ").append(0).toString();
		new StringBuffer().append("highMemoryLimit                                        = ").append(0).toString();
		new StringBuffer().append("useFrameDT                                             = ").append(true).toString();
		new StringBuffer().append("platformRequestOnExit                                  = ").append(true).toString();
		new StringBuffer().append("disableNotifyDestroyed                                 = ").append(false).toString();
		new StringBuffer().append("exitOnFailedAssert                                     = ").append(false).toString();
		new StringBuffer().append("useRepaintAtResume                                     = ").append(true).toString();
		new StringBuffer().append("useSafeFillRect                                        = ").append(false).toString();
		new StringBuffer().append("useDrawLineClippingBug                                 = ").append(false).toString();
		new StringBuffer().append("useSafeDrawRegion                                      = ").append(true).toString();
		new StringBuffer().append("useSoftwareDoubleBuffer                                = ").append(false).toString();
		new StringBuffer().append("useSoftwareDoubleBufferScaling                         = ").append(false).toString();
		new StringBuffer().append("useSoftwareDoubleBufferLarge                           = ").append(false).toString();
		// Both this limiter and sprite_animFPS further down are dumped as 13. They are independent
		// literals, so changing one does not change the other.
		new StringBuffer().append("FPSLimiter                                             = ").append(13).toString();
		new StringBuffer().append("useSleepInsteadOfYield                                 = ").append(true).toString();
		// A name indented by four spaces belongs under the unindented setting just above it. This
		// line sits under useSleepInsteadOfYield. The indent eats into the padding, so the "="
		// column is unchanged.
		new StringBuffer().append("    sleepDurationWhenSuspended                         = ").append(1).toString();
		new StringBuffer().append("allowCustomSleepTime                                   = ").append(false).toString();
		new StringBuffer().append("useCallSerially                                        = ").append(true).toString();
		// Indented under useCallSerially.
		new StringBuffer().append("    threadWaitOnInterrupt                              = ").append(false).toString();
		new StringBuffer().append("useServiceRepaints                                     = ").append(true).toString();
		new StringBuffer().append("useFakeInterruptHandling                               = ").append(false).toString();
		// Indented under useFakeInterruptHandling. Its value of 3000 is dumped even though the
		// parent line is false.
		new StringBuffer().append("    FakeInterruptThreshold                             = ").append(3000).toString();
		new StringBuffer().append("useDrawPartialRGB                                      = ").append(false).toString();
		new StringBuffer().append("useDrawRGBTranslationFix                               = ").append(true).toString();
		new StringBuffer().append("MIDP2forceNonFullScreen                                = ").append(false).toString();
		new StringBuffer().append("useNokiaS60SetClipBugfix                               = ").append(false).toString();
		new StringBuffer().append("useDrawRGBOffsetFix                                    = ").append(false).toString();
		new StringBuffer().append("alphaRectBufferSize                                    = ").append(50).toString();
		new StringBuffer().append("alphaRectUseImage                                      = ").append(true).toString();
		new StringBuffer().append("useFillTriangleSoft                                    = ").append(false).toString();
		// This setting is dumped as -1 rather than a boolean, so its line reads "= -1".
		new StringBuffer().append("useGetDisplayColorMagentaFix                           = ").append(-1).toString();
		new StringBuffer().append("divideLargeImageDrawing                                = ").append(false).toString();
		// The maximum width and height are dumped as 1000 each, even though
		// divideLargeImageDrawing above is false.
		new StringBuffer().append("divideLargeImageDrawing_maxWidth                       = ").append(1000).toString();
		new StringBuffer().append("divideLargeImageDrawing_maxHeight                      = ").append(1000).toString();
	
		new StringBuffer().append("softkeyOKOnLeft                                        = ").append(true).toString();
		// The key codes are all negative literals, -1 through -7, and are written out with their
		// sign.
		new StringBuffer().append("keycodeLeftSoftkey                                     = ").append(-6).toString();
		new StringBuffer().append("keycodeRightSoftkey                                    = ").append(-7).toString();
		new StringBuffer().append("keycodeFire                                            = ").append(-5).toString();
		new StringBuffer().append("keycodeUp                                              = ").append(-1).toString();
		new StringBuffer().append("keycodeDown                                            = ").append(-2).toString();
		new StringBuffer().append("keycodeLeft                                            = ").append(-3).toString();
		new StringBuffer().append("keycodeRight                                           = ").append(-4).toString();
		new StringBuffer().append("useKeyAccumulation                                     = ").append(true).toString();
		// Indented under useKeyAccumulation.
		new StringBuffer().append("    useQwertyKeyboard                                  = ").append(false).toString();
		new StringBuffer().append("useAbsoluteValueOfKeyCode                              = ").append(false).toString();
		new StringBuffer().append("blackberryTrackballSensitivity                         = ").append(0).toString();
		new StringBuffer().append("useBBFirmware420                                       = ").append(false).toString();
		new StringBuffer().append("useBugFixMultipleKeyPressed                            = ").append(false).toString();
		new StringBuffer().append("useNativeKeyBehavior                                   = ").append(false).toString();
		new StringBuffer().append("useVolumeKeys                                          = ").append(false).toString();
		// The two volume key codes are indented under useVolumeKeys and dumped as 0.
		new StringBuffer().append("    keycodeVolumeUp                                    = ").append(0).toString();
		new StringBuffer().append("    keycodeVolumeDown                                  = ").append(0).toString();
		new StringBuffer().append("simulateNavigation                                     = ").append(false).toString();
		new StringBuffer().append("simulatedHoldDuration                                  = ").append(2).toString();
		new StringBuffer().append("useFlashLightInsteadOfVibration                        = ").append(false).toString();
		new StringBuffer().append("math_fixedPointBase                                    = ").append(8).toString();
		new StringBuffer().append("math_angleFixedPointBase                               = ").append(8).toString();
		new StringBuffer().append("math_AtanUseCacheTable                                 = ").append(true).toString();
		new StringBuffer().append("text_useStringCache                                    = ").append(false).toString();
		new StringBuffer().append("text_useStringCachePool                                = ").append(false).toString();
		// Indented under text_useStringCachePool.
		new StringBuffer().append("    text_stringCachePoolSize                           = ").append(50).toString();
		new StringBuffer().append("text_useInternalUTF8Converter                          = ").append(false).toString();
		new StringBuffer().append("text_useMultipleTextPacks                              = ").append(true).toString();
		// Indented under text_useMultipleTextPacks, as is text_maxStringsLog2 on the next line.
		new StringBuffer().append("    text_maxPacks                                      = ").append(32).toString();
		new StringBuffer().append("    text_maxStringsLog2                                = ").append(10).toString();
		new StringBuffer().append("text_useTextFormatByLanguageRules                      = ").append(false).toString();
		
		new StringBuffer().append("sound_enable                                           = ").append(true).toString();
		// Lines indented by four spaces sit under sound_enable. The line indented by eight spaces
		// sits one level deeper, under sound_enableThread. Deeper nesting keeps the same "="
		// column by using less padding.
		new StringBuffer().append("    sound_numberOfChannels                             = ").append(2).toString();
		new StringBuffer().append("    sound_enableThread                                 = ").append(false).toString();
		new StringBuffer().append("        sound_useSynchronization                       = ").append(false).toString();
		
		// These four-space lines are still under sound_enable. The eight-space lines below them
		// nest under sound_useCachedPlayers.
		new StringBuffer().append("    sound_useJSR135                                    = ").append(true).toString();
		new StringBuffer().append("    sound_useCachedPlayers                             = ").append(false).toString();
		new StringBuffer().append("        sound_useRealizedPlayers                       = ").append(false).toString();
		new StringBuffer().append("        sound_usePrefetchedPlayers                     = ").append(false).toString();
		new StringBuffer().append("    sound_useSetMediaTimeBeforePlay                    = ").append(false).toString();
		new StringBuffer().append("    sound_useFakeMediaDuration                         = ").append(false).toString();
		new StringBuffer().append("    sound_useFreeChannelOnStop                         = ").append(true).toString();
		new StringBuffer().append("    sound_useStopSoundsOnInterrupt                     = ").append(true).toString();
		new StringBuffer().append("    sound_useSetLevel                                  = ").append(false).toString();
		new StringBuffer().append("    sound_useFader                                     = ").append(false).toString();
		new StringBuffer().append("    sound_useFaderLoopingBugFix                        = ").append(false).toString();
		new StringBuffer().append("sound_allowURLCreation                                 = ").append(false).toString();
		// Indented under sound_allowURLCreation.
		new StringBuffer().append("    sound_forcePromptOnURLLoad                         = ").append(false).toString();
		new StringBuffer().append("sound_debugVerbose                                     = ").append(false).toString();
		new StringBuffer().append("sound_usePlayerListener                                = ").append(false).toString();
		new StringBuffer().append("sound_useADPCMtoPCMConversion                          = ").append(false).toString();
		new StringBuffer().append("sound_maxQueueLength                                   = ").append(7).toString();
		
		new StringBuffer().append("pack_skipbufferSize                                    = ").append(256).toString();
		new StringBuffer().append("pack_keepLoaded                                        = ").append(false).toString();
		new StringBuffer().append("pack_dbgDataAccess                                     = ").append(false).toString();
		new StringBuffer().append("pack_useBlackBerryGZipDecompression                    = ").append(false).toString();
		new StringBuffer().append("pack_supportLZMADecompression                          = ").append(false).toString();
		new StringBuffer().append("pack_useSDCard                                         = ").append(false).toString();
		new StringBuffer().append("pack_use_CORE_ResourceManager                          = ").append(true).toString();
		// Indented under pack_use_CORE_ResourceManager.
		new StringBuffer().append("    pack_CORE_ReadFromStreamBug                        = ").append(false).toString();
		new StringBuffer().append("    pack_CORE_UseStreamReset                           = ").append(false).toString();

		new StringBuffer().append("rms_usePackRead                                        = ").append(false).toString();
		new StringBuffer().append("rms_useSharing                                         = ").append(false).toString();
		// The maximum record size is dumped as -1, not as a positive size.
		new StringBuffer().append("rms_maxRecordSize                                      = ").append(-1).toString();
		new StringBuffer().append("rms_disableScratchPad                                  = ").append(false).toString();
			
		new StringBuffer().append("tileset_useTileShift                                   = ").append(false).toString();
		
		new StringBuffer().append("tileset_maxLayerCount                                  = ").append(5).toString();
		new StringBuffer().append("tileset_useIndexAsShort                                = ").append(false).toString();
		new StringBuffer().append("tileset_usePixelEffects                                = ").append(true).toString();
		new StringBuffer().append("tileset_useClip                                        = ").append(false).toString();
		new StringBuffer().append("tileset_useBugFixImageOddSize                          = ").append(false).toString();
		
		new StringBuffer().append("tileset_useLayerLastUpdatedArea                        = ").append(true).toString();
		// Indented under tileset_useLayerLastUpdatedArea.
		new StringBuffer().append("    tileset_maxUpdatedAreas                            = ").append(6).toString();
		new StringBuffer().append("tileset_useRenderRedirectToBuffer                      = ").append(false).toString();
		new StringBuffer().append("tileset_useMultiSprites                                = ").append(false).toString();
		new StringBuffer().append("tileset_useMultiBlockTileset                           = ").append(false).toString();
		
		new StringBuffer().append("tileset_useDrawRegionForBackBufferBlit                 = ").append(false).toString();
		
		new StringBuffer().append("tileset_useEmptyTilemapLayer                           = ").append(false).toString();
		new StringBuffer().append("tileset_useTilesetMask                                 = ").append(false).toString();
		new StringBuffer().append("tileset_useLayerPadding                                = ").append(false).toString();
		// Indented under tileset_useLayerPadding.
		new StringBuffer().append("    tileset_debugUseLayerPadding                       = ").append(false).toString();
		new StringBuffer().append("tileset_use2BitsPerFlipData                            = ").append(false).toString();
		
		new StringBuffer().append("sprite_animFPS                                         = ").append(13).toString();
		new StringBuffer().append("sprite_noFrameSkip                                     = ").append(true).toString();
		new StringBuffer().append("MAX_SPRITE_PALETTES                                    = ").append(16).toString();
		new StringBuffer().append("MAX_FLIP_COUNT                                         = ").append(3).toString();
		// Both temporary buffer sizes are dumped as the same literal, 62977. Editing one line does
		// not update the other.
		new StringBuffer().append("TMP_BUFFER_SIZE                                        = ").append(62977).toString();
		new StringBuffer().append("TMP_ALT_BUFFER_SIZE                                    = ").append(62977).toString();
		new StringBuffer().append("sprite_tmpFrameBufferSize                              = ").append(256).toString();
		
		new StringBuffer().append("PNG_BUFFER_SIZE                                        = ").append(256).toString();
		new StringBuffer().append("FIXED_PRECISION                                        = ").append(8).toString();

		new StringBuffer().append("sprite_useNokiaUI                                      = ").append(false).toString();

		new StringBuffer().append("sprite_useDynamicPng                                   = ").append(false).toString();
		// Indented under sprite_useDynamicPng.
		new StringBuffer().append("    sprite_usePrecomputedCRC                           = ").append(false).toString();

		// This line carries an eight-space indent, but the line directly above it has four. Its
		// padding is shortened to match, so the "=" column still lines up.
		new StringBuffer().append("        sprite_useBSpriteFlags                         = ").append(true).toString();
		new StringBuffer().append("sprite_useCreateRGB                                    = ").append(true).toString();
		new StringBuffer().append("sprite_useGifHeader                                    = ").append(false).toString();
		new StringBuffer().append("sprite_useLoadImageWithoutTransf                       = ").append(false).toString();
		
		new StringBuffer().append("sprite_useTransfRot                                    = ").append(true).toString();
		new StringBuffer().append("sprite_useTransfFlip                                   = ").append(true).toString();
		new StringBuffer().append("sprite_useTransMappings                                = ").append(true).toString();
		new StringBuffer().append("sprite_usePrecomputedFrameRect                         = ").append(true).toString();
		
		new StringBuffer().append("sprite_useDynamicTransformBuffer                       = ").append(false).toString();
		new StringBuffer().append("sprite_useBugFixImageOddSize                           = ").append(false).toString();
		new StringBuffer().append("sprite_useDrawRegionClipping                           = ").append(false).toString();
		new StringBuffer().append("sprite_useNokia7650DrawPixelBug                        = ").append(false).toString();
		new StringBuffer().append("sprite_drawPixelClippingBug                            = ").append(false).toString();
		new StringBuffer().append("sprite_fillRoundRectBug                                = ").append(false).toString();
		new StringBuffer().append("sprite_drawRegionFlippedBug                            = ").append(false).toString();
		new StringBuffer().append("sprite_drawRegionRotationBug                           = ").append(false).toString();
		new StringBuffer().append("sprite_useDrawStringSleep                              = ").append(false).toString();
		// Indented under sprite_useDrawStringSleep.
		new StringBuffer().append("    SLEEP_DRAWSTRINGB                                  = ").append(1).toString();

		new StringBuffer().append("sprite_useCreateRGBTransparencyBug                     = ").append(false).toString();
		new StringBuffer().append("sprite_drawRGBTransparencyBug                          = ").append(false).toString();
		new StringBuffer().append("sprite_getRGBTransparencyBug                           = ").append(false).toString();

		new StringBuffer().append("sprite_useA870CreateRGBTransparencyFix                 = ").append(false).toString();

		new StringBuffer().append("sprite_useSingleDirectGraphics                         = ").append(false).toString();
		new StringBuffer().append("sprite_useSingleImageForAllModules                     = ").append(false).toString();
		// Indented under sprite_useSingleImageForAllModules, as is sprite_useCacheFlipXY on the
		// next line.
		new StringBuffer().append("    sprite_fpsRegion                                   = ").append(false).toString();
		new StringBuffer().append("    sprite_useCacheFlipXY                              = ").append(false).toString();
		new StringBuffer().append("sprite_allowRAWSprites                                 = ").append(false).toString();
		new StringBuffer().append("sprite_ModuleMapping_useModuleImages                   = ").append(true).toString();
		
		new StringBuffer().append("sprite_useCacheRGBArrays                               = ").append(false).toString();
		new StringBuffer().append("sprite_useManualCacheRGBArrays                         = ").append(false).toString();

		new StringBuffer().append("sprite_RGBArraysUseDrawRGB                             = ").append(true).toString();
		// Indented under sprite_RGBArraysUseDrawRGB, as is sprite_useTruncatedRGBBuffer on the
		// next line.
		new StringBuffer().append("    useDrawRGBClipNotOnScreenBugFix                    = ").append(false).toString();
		new StringBuffer().append("    sprite_useTruncatedRGBBuffer                       = ").append(false).toString();

		new StringBuffer().append("sprite_useSkipFastVisibilityTest                       = ").append(false).toString();
		new StringBuffer().append("sprite_usePaintFrameVisibilityTest                     = ").append(false).toString();
		
		new StringBuffer().append("sprite_useModuleMapping                                = ").append(true).toString();
		// Indented under sprite_useModuleMapping.
		new StringBuffer().append("    MAX_MODULE_MAPPINGS                                = ").append(16).toString();
		
		new StringBuffer().append("sprite_useSingleArrayForFMAF                           = ").append(false).toString();
		new StringBuffer().append("sprite_useExternImage                                  = ").append(false).toString();

		new StringBuffer().append("sprite_useModuleDataOffAsShort                         = ").append(false).toString();
		new StringBuffer().append("sprite_useCachePool                                    = ").append(true).toString();
		new StringBuffer().append("sprite_useARGBCachePool                                = ").append(false).toString();

		new StringBuffer().append("sprite_useSingleFModuleCache                           = ").append(false).toString();

		// One line exists per pixel format and per encode format. Each is a separate literal, so
		// turning a format on or off means editing only its own line.
		new StringBuffer().append("sprite_usePixelFormat8888                              = ").append(true).toString();
		new StringBuffer().append("sprite_usePixelFormat0888                              = ").append(false).toString();
		new StringBuffer().append("sprite_usePixelFormat4444                              = ").append(true).toString();
		new StringBuffer().append("sprite_usePixelFormat1555                              = ").append(true).toString();
		new StringBuffer().append("sprite_usePixelFormat0565                              = ").append(true).toString();
		new StringBuffer().append("sprite_usePixelFormat0332                              = ").append(false).toString();
		new StringBuffer().append("sprite_useEncodeFormatI2                               = ").append(true).toString();
		new StringBuffer().append("sprite_useEncodeFormatI4                               = ").append(true).toString();
		new StringBuffer().append("sprite_useEncodeFormatI16                              = ").append(true).toString();
		new StringBuffer().append("sprite_useEncodeFormatI64RLE                           = ").append(true).toString();
		new StringBuffer().append("sprite_useEncodeFormatI127RLE                          = ").append(true).toString();
		new StringBuffer().append("sprite_useEncodeFormatI256RLE                          = ").append(true).toString();
		new StringBuffer().append("sprite_useEncodeFormatI256                             = ").append(true).toString();
		new StringBuffer().append("sprite_useEncodeFormatA8_I32                           = ").append(false).toString();
		new StringBuffer().append("sprite_useEncodeFormatA32_I8                           = ").append(false).toString();
		new StringBuffer().append("sprite_useEncodeFormatA256_I64                         = ").append(false).toString();
		new StringBuffer().append("sprite_useEncodeFormatA256_I128                        = ").append(false).toString();
		new StringBuffer().append("sprite_useEncodeFormatA256_I256                        = ").append(true).toString();
		new StringBuffer().append("sprite_useEncodeFormatA256_I64RLE                      = ").append(false).toString();
		new StringBuffer().append("sprite_useEncodeFormatA256_I127RLE                     = ").append(false).toString();
		new StringBuffer().append("sprite_useEncodeFormatA256_I256RLE                     = ").append(true).toString();
		new StringBuffer().append("sprite_useNonInterlaced                                = ").append(false).toString();
		new StringBuffer().append("sprite_useModuleXY                                     = ").append(false).toString();
		new StringBuffer().append("sprite_useModuleXYShort                                = ").append(true).toString();
		new StringBuffer().append("sprite_useModuleWHShort                                = ").append(true).toString();

		new StringBuffer().append("sprite_useIndexExFmodules                              = ").append(true).toString();
		new StringBuffer().append("sprite_allowShortIndexForFModules                      = ").append(false).toString();
		new StringBuffer().append("sprite_forceShortIndexForFModules                      = ").append(false).toString();
		new StringBuffer().append("sprite_allowShortNumOfFModules                         = ").append(false).toString();
		new StringBuffer().append("sprite_forceShortNumOfFModules                         = ").append(false).toString();

		new StringBuffer().append("sprite_useFMOffShort                                   = ").append(true).toString();
		new StringBuffer().append("sprite_allowFMOffShort                                 = ").append(false).toString();
		new StringBuffer().append("sprite_alwaysBsNfm1Byte                                = ").append(false).toString();
		new StringBuffer().append("sprite_useFMPalette                                    = ").append(true).toString();
		new StringBuffer().append("sprite_useHyperFM                                      = ").append(true).toString();
		new StringBuffer().append("sprite_alwaysBsNoFmStart                               = ").append(false).toString();
		new StringBuffer().append("sprite_useAfOffShort                                   = ").append(true).toString();
		
		new StringBuffer().append("sprite_alwaysBsNoAfStart                               = ").append(false).toString();

		new StringBuffer().append("sprite_useIndexExAframes                               = ").append(true).toString();
		new StringBuffer().append("sprite_allowShortIndexForAFrames                       = ").append(false).toString();
		new StringBuffer().append("sprite_forceShortIndexForAFrames                       = ").append(false).toString();
		new StringBuffer().append("sprite_allowShortNumOfAFrames                          = ").append(false).toString();
		new StringBuffer().append("sprite_forceShortNumOfAFrames                          = ").append(false).toString();
		
		new StringBuffer().append("sprite_useOperationRecord                              = ").append(false).toString();
		new StringBuffer().append("sprite_useOperationRect                                = ").append(true).toString();
		new StringBuffer().append("sprite_useOperationMark                                = ").append(false).toString();
		new StringBuffer().append("sprite_useModuleUsageFromSprite                        = ").append(false).toString();
		new StringBuffer().append("sprite_fontUseOneFramePerLetter                        = ").append(false).toString();
		new StringBuffer().append("sprite_fontBackslashChangePalette                      = ").append(true).toString();
		new StringBuffer().append("sprite_fontDisableUnderlineBoldEffect                  = ").append(false).toString();
		new StringBuffer().append("sprite_fontDisableBackslashChangePaletteEffect         = ").append(false).toString();
		new StringBuffer().append("sprite_useResize                                       = ").append(false).toString();
		
		// Although its name reads like a flag, this setting is dumped as the number 16, not as
		// true or false.
		new StringBuffer().append("sprite_useGenPalette                                   = ").append(16).toString();
		new StringBuffer().append("sprite_useMultipleModuleTypes                          = ").append(true).toString();
		// The indented lines below are grouped under sprite_useMultipleModuleTypes.
		new StringBuffer().append("    sprite_useModuleColorAsByte                        = ").append(false).toString();
		new StringBuffer().append("    sprite_useOriginalDrawRect                         = ").append(false).toString();
		new StringBuffer().append("    sprite_disableModuleType_Rect                      = ").append(false).toString();
		new StringBuffer().append("    sprite_disableModuleType_FillRect                  = ").append(false).toString();
		new StringBuffer().append("    sprite_disableModuleType_AlphaFillRect             = ").append(false).toString();
		new StringBuffer().append("    sprite_disableModuleType_Arc                       = ").append(false).toString();
		new StringBuffer().append("    sprite_disableModuleType_FillArc                   = ").append(false).toString();
		new StringBuffer().append("    sprite_disableModuleType_Marker                    = ").append(false).toString();
		new StringBuffer().append("    sprite_disableModuleType_Triangle                  = ").append(false).toString();
		new StringBuffer().append("    sprite_disableModuleType_FillTriangle              = ").append(false).toString();
		new StringBuffer().append("    sprite_disableModuleType_Line                      = ").append(false).toString();
		new StringBuffer().append("    sprite_disableModuleType_FillRectGradient          = ").append(false).toString();
		new StringBuffer().append("sprite_convertMarkersToImageTypes                      = ").append(false).toString();
		
		new StringBuffer().append("sprite_useFrameRects                                   = ").append(true).toString();
		// Indented under sprite_useFrameRects.
		new StringBuffer().append("    sprite_alwaysBsSkipFrameRc                         = ").append(false).toString();
		new StringBuffer().append("sprite_useFrameCollRC                                  = ").append(false).toString();
		new StringBuffer().append("sprite_useDeactivateSystemGc                           = ").append(true).toString();
		new StringBuffer().append("sprite_useCreateImageOnDrawPFX                         = ").append(false).toString();
		new StringBuffer().append("sprite_debugLoading                                    = ").append(false).toString();
		new StringBuffer().append("sprite_debugErrors                                     = ").append(false).toString();
		new StringBuffer().append("sprite_debugUsedMemory                                 = ").append(false).toString();
		new StringBuffer().append("sprite_debugModuleUsage                                = ").append(false).toString();
		new StringBuffer().append("sprite_debugColision                                   = ").append(false).toString();
		new StringBuffer().append("sprite_debugTogglePaintModule                          = ").append(false).toString();

		new StringBuffer().append("sprite_newTextRendering                                = ").append(true).toString();
		new StringBuffer().append("sprite_allowRotatedFont                                = ").append(false).toString();
		new StringBuffer().append("sprite_allowCharYOffset                                = ").append(false).toString();
		new StringBuffer().append("sprite_useIntCharMap                                   = ").append(false).toString();
		new StringBuffer().append("sprite_bufferTextPageFormatting                        = ").append(true).toString();
		new StringBuffer().append("MAX_WRAP_TEXT_INFO                                     = ").append(600).toString();

		new StringBuffer().append("sprite_useCanBreakLine                                 = ").append(false).toString();
		new StringBuffer().append("sprite_useDynamicPaletteBlendingCache                  = ").append(true).toString();
		
		new StringBuffer().append("sprite_useBitmapFont                                   = ").append(false).toString();
		new StringBuffer().append("sprite_useBitmapFontCachePool                          = ").append(false).toString();
		new StringBuffer().append("sprite_useBitmapFontFreeWrap                           = ").append(false).toString();
		new StringBuffer().append("sprite_useBitmapFontFixedWidth                         = ").append(false).toString();

		new StringBuffer().append("sprite_useSystemFont                                   = ").append(false).toString();
		
		new StringBuffer().append("sprite_useCacheEffectReflection                        = ").append(true).toString();
		
		new StringBuffer().append("sprite_useCachedFrames                                 = ").append(true).toString();
		new StringBuffer().append("sprite_useCacheFramesWithCustomBlit                    = ").append(false).toString();
		
		new StringBuffer().append("sprite_usePaletteIndexCache                            = ").append(true).toString();
		
		new StringBuffer().append("sprite_allowPixelArrayGraphics                         = ").append(false).toString();
		new StringBuffer().append("sprite_allowModuleMarkerMasking                        = ").append(false).toString();
		new StringBuffer().append("sprite_animStillDrawWhenOver                           = ").append(true).toString();
		new StringBuffer().append("sprite_animDurationZeroAsInfinite                      = ").append(true).toString();
		new StringBuffer().append("sprite_removeOnePixelModule                            = ").append(false).toString();
		new StringBuffer().append("sprite_useDoubleArrayForModuleData                     = ").append(false).toString();
		
		new StringBuffer().append("sprite_drawImageOffscreenBug                           = ").append(false).toString();
		new StringBuffer().append("sprite_supportTransparentIndexData                     = ").append(false).toString();
		
		new StringBuffer().append("sprite_useAsphaltFunctionality                         = ").append(false).toString();

		new StringBuffer().append("xplayer_XPLAYER_VERSION                                = ").append(1).toString();
		new StringBuffer().append("xplayer_ENABLE_DEBUG                                   = ").append(true).toString();
		new StringBuffer().append("xplayer_ENABLE_TIMEOUT                                 = ").append(false).toString();
		new StringBuffer().append("xplayer_CONN_TIMEOUT                                   = ").append(30000).toString();
		new StringBuffer().append("xplayer_HTTP_NO_CANCEL                                 = ").append(false).toString();
		new StringBuffer().append("xplayer_USE_HTTP_POST                                  = ").append(false).toString();
		new StringBuffer().append("xplayer_CARRIER_USSPRINT                               = ").append(false).toString();
		new StringBuffer().append("xplayer_CARRIER_USNEXTEL                               = ").append(false).toString();
		new StringBuffer().append("xplayer_CARRIER_USCINGULAR_ORANGE                      = ").append(true).toString();
		new StringBuffer().append("xplayer_CARRIER_USCINGULAR_BLUE                        = ").append(false).toString();
		new StringBuffer().append("xplayer_CARRIER_USVIRGIN                               = ").append(false).toString();
		new StringBuffer().append("xplayer_ENABLE_M7_SUPPORT                              = ").append(false).toString();
		new StringBuffer().append("xplayer_CARRIER_MXTELCEL                               = ").append(false).toString();
		new StringBuffer().append("xplayer_USE_BUG_FIX_MESSAGE_SIZE                       = ").append(false).toString();
		new StringBuffer().append("xplayer_ENABLE_MULTIPLAYER                             = ").append(false).toString();
		new StringBuffer().append("xplayer_ENABLE_DUAL_TCP                                = ").append(false).toString();
		new StringBuffer().append("xplayer_ENABLE_PLAYER_SPECIFIC_DATA                    = ").append(false).toString();
		new StringBuffer().append("xplayer_ENABLE_FIND_PLAYER                             = ").append(false).toString();
		new StringBuffer().append("xplayer_KEEP_ALIVE_TIME                                = ").append(7000).toString();
		// The encoding and the file name below are appended as strings, so they appear without
		// quotes, as "= UTF-8" and "= server.cfg".
		new StringBuffer().append("xplayer_DEFAULT_ENCODING                               = ").append("UTF-8").toString();
		new StringBuffer().append("xplayer_ENABLE_DOWNLOAD                                = ").append(false).toString();
		new StringBuffer().append("xplayer_MAX_USERNAME_PASSWORD_LEN                      = ").append(15).toString();
		new StringBuffer().append("xplayer_FULLSCREEN_CHANGE                              = ").append(false).toString();

		new StringBuffer().append("xplayer_ENABLE_KEEP_ALIVE                              = ").append(true).toString();
		new StringBuffer().append("xplayer_KEEP_ALIVE_INTERVAL                            = ").append(90000).toString();
		new StringBuffer().append("xplayer_ENABLE_READ_COMMUNICATION_SUPPORT              = ").append(false).toString();
		new StringBuffer().append("xplayer_LOBBY_KEEP_ALIVE_INTERVAL                      = ").append(7000).toString();
		new StringBuffer().append("xplayer_CONFIG_OUT_OF_DATE                             = ").append(10).toString();
		new StringBuffer().append("xplayer_SERVER_CONFIG_SAVE_FILE                        = ").append("server.cfg").toString();
		new StringBuffer().append("xplayer_USE_NEW_VERSION                                = ").append(true).toString();

		// These entries are numeric codes dumped as plain ints: three -1 values here, then -1, 0,
		// 1 and 4 in the network group.
		new StringBuffer().append("doja_ScratchPad_EOF                                    = ").append(-1).toString();
		new StringBuffer().append("doja_ScratchPad_SaveGameFile                           = ").append(-1).toString();
		new StringBuffer().append("doja_ScratchPad_CreditsFile                            = ").append(-1).toString();
		new StringBuffer().append("doja_Network_NoError                                   = ").append(-1).toString();

		new StringBuffer().append("doja_Network_ErrorNoNetwork                            = ").append(0).toString();
		new StringBuffer().append("doja_Network_ErrorNoNetworkAccess                      = ").append(1).toString();
		new StringBuffer().append("doja_Network_ErrorNoCredits                            = ").append(4).toString();

		new StringBuffer().append("pathfinding_MaxNode                                    = ").append(400).toString();
		new StringBuffer().append("pathfinding_Debug                                      = ").append(false).toString();
		new StringBuffer().append("pathfinding_UseTunnelingMoveCostFunc                   = ").append(false).toString();
		
		new StringBuffer().append("pfx_useScreenBuffer                                    = ").append(true).toString();
		new StringBuffer().append("pfx_useFullScreenEffectBlur                            = ").append(true).toString();
		new StringBuffer().append("pfx_useFullScreenEffectBlend                           = ").append(true).toString();
		new StringBuffer().append("pfx_useFullScreenEffectAdditive                        = ").append(true).toString();
		new StringBuffer().append("pfx_useFullScreenEffectSubtractive                     = ").append(true).toString();
		new StringBuffer().append("pfx_useFullScreenEffectMultiplicative                  = ").append(true).toString();
		
		new StringBuffer().append("pfx_useEffectGlow                                      = ").append(true).toString();
		// Indented under pfx_useEffectGlow.
		new StringBuffer().append("    pfx_glowUseOneBuffer                               = ").append(false).toString();
		new StringBuffer().append("pfx_useSpriteEffectAdditive                            = ").append(true).toString();
		new StringBuffer().append("pfx_useSpriteEffectMultiplicative                      = ").append(true).toString();
		new StringBuffer().append("pfx_useSpriteEffectGrayscale                           = ").append(true).toString();
		new StringBuffer().append("pfx_useSpriteEffectShine                               = ").append(true).toString();
		new StringBuffer().append("pfx_useSpriteEffectBlend                               = ").append(true).toString();
		new StringBuffer().append("pfx_useSpriteEffectScale                               = ").append(true).toString();
		new StringBuffer().append("pfx_useSpriteEffectStencil                             = ").append(false).toString();
		new StringBuffer().append("pfx_useSpriteEffectReflection                          = ").append(false).toString();
		new StringBuffer().append("pfx_useSpriteEffectPerspective                         = ").append(true).toString();
		
		new StringBuffer().append("time_prof_enabled                                      = ").append(true).toString();

		new StringBuffer().append("landscape_useRotateBuffer                              = ").append(false).toString();
		// The division rows and columns are dumped as 4 and 2, even though
		// landscape_useRotateBuffer above is false.
		new StringBuffer().append("landscape_useRotateBuffer_divisionRows                 = ").append(4).toString();
		new StringBuffer().append("landscape_useRotateBuffer_divisionCols                 = ").append(2).toString();
		new StringBuffer().append("landscape_useRotateBuffer_rotate270                    = ").append(false).toString();
		new StringBuffer().append("landscape_useRotatedModules                            = ").append(false).toString();
		new StringBuffer().append("use_touchScreen                                        = ").append(true).toString();
	}

}
