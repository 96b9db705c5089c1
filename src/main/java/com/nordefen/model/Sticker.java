/*
 * A sticker pack asset that adds nothing to Asset.
 */
package com.nordefen.model;

public class Sticker extends Asset{
	
}
