package cn.com.cylalix.bleswiping.ui.listener;

import java.io.InputStream;
import java.util.List;

import cn.com.cylalix.bleswiping.ui.entity.CardInstructEntity;

/**
 * Reads and writes the card-instruction XML.
 */
public interface ICardParserListener {
	List<CardInstructEntity> parse(InputStream is) throws Exception;

	String serialize(List<CardInstructEntity> list) throws Exception;
}
