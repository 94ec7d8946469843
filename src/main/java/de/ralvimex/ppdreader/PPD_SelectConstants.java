package de.ralvimex.ppdreader;

/**
 * Konstanten für den PPDSelect
 */

interface PPD_SelectConstants
extends PPD_ReaderConstants
{
	// Name des Programms
String PROGRAM_NAME = "PPDSelect";

	// Version des Programms
String PROGRAM_VERSION = "v1.02.1";
} 	// PPD_SelectConstants
