/*
 * Builds a fixed catalogue of formatting property names once, when the class loads. Each name is
 * wrapped in its own DefaultAttribute and kept in a public static field. A static initializer then
 * appends those same field objects to one of twenty-six category Vectors, in the order they were
 * declared. Callers can reach a single property through its field or walk a whole category through
 * its Vector, and both paths yield the very same DefaultAttribute objects, so the two views share
 * state. Field initializers run top to bottom before the static block, which is why every Vector
 * and attribute is already non-null when the block appends it.
 */
package branorel.markup.fo;

import java.util.Vector;

import branorel.markup.DefaultAttribute;

// XSL-FO formatting property names, each category collected into its own Vector

public class FormattingProperties
{
		/**
		 * Holds two members: source_document at index 0 and role at index 1. Like every category
		 * here, this is a raw Vector, so elementAt, firstElement and elements hand back Object and
		 * the caller must cast each one to DefaultAttribute. Vector methods are synchronized, so a
		 * single call such as size or elementAt needs no extra locking. A loop that combines
		 * several calls is not atomic as a whole.
		 */
		static public Vector COMMON_ACCESSIBILITY_PROPERTIES= new Vector();
		/**
		 * Java identifiers cannot contain a hyphen, so each field swaps the hyphens in its
		 * property name for underscores. Here the field source_document carries the string
		 * source-document, and the same mapping applies to every field below.
		 */
		static public DefaultAttribute source_document = new DefaultAttribute("source-document");
		static public DefaultAttribute role = new DefaultAttribute("role");

		/**
		 * Holds five members in the order absolute_position, top, right, bottom, left, so index 0
		 * is absolute_position and index 4 is left. The four side fields top, right, bottom and
		 * left are appended only to this category; no other Vector in the static block receives
		 * them.
		 */
		static public Vector COMMON_ABSOLUTE_POSITION_PROPERTIES= new Vector();
		static public DefaultAttribute absolute_position = new DefaultAttribute("absolute-position");
		static public DefaultAttribute top = new DefaultAttribute("top");
		static public DefaultAttribute	right = new DefaultAttribute("right");
		static public DefaultAttribute bottom = new DefaultAttribute("bottom");
		static public DefaultAttribute left = new DefaultAttribute("left");

		/**
		 * Holds eighteen members, from azimuth at index 0 to volume at index 17. The longhand
		 * entries cue_after, cue_before, pause_after and pause_before belong here. The cue and
		 * pause names are appended to SHORTHAND_PROPERTIES instead, so a walk over this Vector
		 * never meets those two.
		 */
		static public Vector COMMON_AURAL_PROPERTIES= new Vector();
		static public DefaultAttribute azimuth = new DefaultAttribute("azimuth");
		static public DefaultAttribute cue_after = new DefaultAttribute("cue-after");
		static public DefaultAttribute cue_before = new DefaultAttribute("cue-before");
		static public DefaultAttribute elevation = new DefaultAttribute("elevation");
		static public DefaultAttribute pause_after = new DefaultAttribute("pause-after");
		static public DefaultAttribute pause_before = new DefaultAttribute("pause-before");
		static public DefaultAttribute pitch = new DefaultAttribute("pitch");
		static public DefaultAttribute pitch_range = new DefaultAttribute("pitch-range");
		static public DefaultAttribute play_during = new DefaultAttribute("play-during");
		static public DefaultAttribute richness = new DefaultAttribute("richness");
		static public DefaultAttribute speak = new DefaultAttribute("speak");
		static public DefaultAttribute speak_header = new DefaultAttribute("speak-header");
		static public DefaultAttribute speak_numeral = new DefaultAttribute("speak-numeral");
		static public DefaultAttribute speak_punctuation = new DefaultAttribute("speak-punctuation");
		static public DefaultAttribute speech_rate = new DefaultAttribute("speech-rate");
		static public DefaultAttribute stress = new DefaultAttribute("stress");
		static public DefaultAttribute voice_family = new DefaultAttribute("voice-family");
		static public DefaultAttribute volume = new DefaultAttribute("volume");

		/**
		 * Holds thirty-eight members in three runs. Six background entries fill indices 0 to 5.
		 * Twenty-four border entries follow at 6 to 29 as color, style, width triples for before,
		 * after, start, end, top, bottom, left and right. Eight padding entries fill 30 to 37. For
		 * example, border_top_color sits at 6 + 4 × 3 = 18. Moving any line of this group inside
		 * the static block shifts every later index.
		 */
		static public Vector	COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES= new Vector();
		static public DefaultAttribute background_attachment = new DefaultAttribute("background-attachment");
		static public DefaultAttribute background_color = new DefaultAttribute("background-color");
		static public DefaultAttribute background_image = new DefaultAttribute("background-image");
		static public DefaultAttribute background_repeat = new DefaultAttribute("background-repeat");
		/**
		 * The horizontal and vertical halves of the background position are separate entries in
		 * this group. The combined background-position name is declared later among the shorthands
		 * as a distinct object from both.
		 */
		static public DefaultAttribute background_position_horizontal = new DefaultAttribute("background-position-horizontal");
		static public DefaultAttribute background_position_vertical = new DefaultAttribute("background-position-vertical");
		static public DefaultAttribute border_before_color = new DefaultAttribute("border-before-color");
		static public DefaultAttribute border_before_style = new DefaultAttribute("border-before-style");
		static public DefaultAttribute border_before_width = new DefaultAttribute("border-before-width");
		static public DefaultAttribute border_after_color = new DefaultAttribute("border-after-color");
		static public DefaultAttribute border_after_style = new DefaultAttribute("border-after-style");
		static public DefaultAttribute border_after_width = new DefaultAttribute("border-after-width");
		static public DefaultAttribute border_start_color = new DefaultAttribute("border-start-color");
		static public DefaultAttribute border_start_style = new DefaultAttribute("border-start-style");
		static public DefaultAttribute border_start_width = new DefaultAttribute("border-start-width");
		static public DefaultAttribute border_end_color = new DefaultAttribute("border-end-color");
		static public DefaultAttribute border_end_style = new DefaultAttribute("border-end-style");
		static public DefaultAttribute border_end_width = new DefaultAttribute("border-end-width");
		static public DefaultAttribute border_top_color = new DefaultAttribute("border-top-color");
		static public DefaultAttribute border_top_style = new DefaultAttribute("border-top-style");
		static public DefaultAttribute border_top_width = new DefaultAttribute("border-top-width");
		static public DefaultAttribute border_bottom_color = new DefaultAttribute("border-bottom-color");
		static public DefaultAttribute border_bottom_style = new DefaultAttribute("border-bottom-style");
		static public DefaultAttribute border_bottom_width = new DefaultAttribute("border-bottom-width");
		static public DefaultAttribute border_left_color = new DefaultAttribute("border-left-color");
		static public DefaultAttribute border_left_style = new DefaultAttribute("border-left-style");
		static public DefaultAttribute border_left_width = new DefaultAttribute("border-left-width");
		static public DefaultAttribute border_right_color = new DefaultAttribute("border-right-color");
		static public DefaultAttribute border_right_style = new DefaultAttribute("border-right-style");
		static public DefaultAttribute border_right_width = new DefaultAttribute("border-right-width");
		static public DefaultAttribute padding_before = new DefaultAttribute("padding-before");
		static public DefaultAttribute padding_after = new DefaultAttribute("padding-after");
		static public DefaultAttribute padding_start = new DefaultAttribute("padding-start");
		static public DefaultAttribute padding_end = new DefaultAttribute("padding-end");
		static public DefaultAttribute padding_top = new DefaultAttribute("padding-top");
		static public DefaultAttribute padding_bottom = new DefaultAttribute("padding-bottom");
		static public DefaultAttribute padding_left = new DefaultAttribute("padding-left");
		static public DefaultAttribute padding_right = new DefaultAttribute("padding-right");

		/**
		 * Holds eight members. Declaration order and append order both put font_stretch between
		 * font_size and font_size_adjust, so index 2 is font_size, 3 is font_stretch and 4 is
		 * font_size_adjust. The font name declared among the shorthands is not part of this
		 * Vector.
		 */
		static public Vector	COMMON_FONT_PROPERTIES= new Vector();
		static public DefaultAttribute font_family = new DefaultAttribute("font-family");
		static public DefaultAttribute font_selection_strategy = new DefaultAttribute("font-selection-strategy");
		static public DefaultAttribute font_size = new DefaultAttribute("font-size");
		static public DefaultAttribute font_stretch = new DefaultAttribute("font-stretch");
		static public DefaultAttribute font_size_adjust = new DefaultAttribute("font-size-adjust");
		static public DefaultAttribute font_style = new DefaultAttribute("font-style");
		static public DefaultAttribute font_variant = new DefaultAttribute("font-variant");
		static public DefaultAttribute font_weight = new DefaultAttribute("font-weight");

		/**
		 * Holds seven members: country, language and script at indices 0 to 2, then the four
		 * hyphenation entries at 3 to 6. The xml_lang attribute is not in this group; it is
		 * appended to SHORTHAND_PROPERTIES.
		 */
		static public Vector	COMMON_HYPHENATION_PROPERTIES= new Vector();
		static public DefaultAttribute country = new DefaultAttribute("country");
		static public DefaultAttribute language = new DefaultAttribute("language");
		static public DefaultAttribute script = new DefaultAttribute("script");
		static public DefaultAttribute hyphenate = new DefaultAttribute("hyphenate");
		static public DefaultAttribute hyphenation_character = new DefaultAttribute("hyphenation-character");
		static public DefaultAttribute hyphenation_push_character_count = new DefaultAttribute("hyphenation-push-character-count");
		static public DefaultAttribute hyphenation_remain_character_count = new DefaultAttribute("hyphenation-remain-character-count");


		/**
		 * Holds eight members: margin_top, margin_bottom, margin_left and margin_right at indices
		 * 0 to 3, then space_before, space_after, start_indent and end_indent at 4 to 7. The
		 * margin name itself is kept in SHORTHAND_PROPERTIES. The inline pair space_start and
		 * space_end goes to the next Vector, not this one.
		 */
		static public Vector	COMMON_MARGIN_BLOCK_PROPERTIES= new Vector();
		static public DefaultAttribute margin_top = new DefaultAttribute("margin-top");
		static public DefaultAttribute margin_bottom = new DefaultAttribute("margin-bottom");
		static public DefaultAttribute margin_left = new DefaultAttribute("margin-left");
		static public DefaultAttribute margin_right = new DefaultAttribute("margin-right");
		static public DefaultAttribute space_before = new DefaultAttribute("space-before");
		static public DefaultAttribute space_after = new DefaultAttribute("space-after");
		static public DefaultAttribute start_indent = new DefaultAttribute("start-indent");
		static public DefaultAttribute end_indent = new DefaultAttribute("end-indent");

		/**
		 * Holds only two members, with end before start: space_end at index 0 and space_start at
		 * index 1. Code that reads these by position must follow that order, which the
		 * declarations and the appends share.
		 */
		static public Vector	COMMON_MARGIN_INLINE_PROPERTIES= new Vector();
		static public DefaultAttribute space_end = new DefaultAttribute("space-end");
		static public DefaultAttribute space_start = new DefaultAttribute("space-start");

		/**
		 * A one-element Vector: size is 1 and relative_position is at index 0. Iterating it still
		 * yields a list, the same as for every other category.
		 */
		static public Vector	COMMON_RELATIVE_POSITION_PROPERTIES= new Vector();
		static public DefaultAttribute relative_position = new DefaultAttribute("relative-position");

		/**
		 * Holds six members in declaration order, from alignment_adjust at index 0 through
		 * relative_align at index 5. display_align is at index 3.
		 */
		static public Vector AREA_ALIGNMENT_PROPERTIES= new Vector();
		static public DefaultAttribute alignment_adjust = new DefaultAttribute("alignment-adjust");
		static public DefaultAttribute alignment_baseline = new DefaultAttribute("alignment-baseline");
		static public DefaultAttribute baseline_shift = new DefaultAttribute("baseline-shift");
		static public DefaultAttribute display_align = new DefaultAttribute("display-align");
		static public DefaultAttribute dominant_baseline = new DefaultAttribute("dominant-baseline");
		static public DefaultAttribute relative_align = new DefaultAttribute("relative-align");

		/**
		 * Holds twelve members, sorted alphabetically by property name from
		 * block_progression_dimension at index 0 to width at index 11. That ordering puts height
		 * at 3, inline_progression_dimension at 4, the max and min pairs at 5 to 8, and scaling
		 * and scaling_method at 9 and 10.
		 */
		static public Vector	AREA_DIMENSION_PROPERTIES= new Vector();
		static public DefaultAttribute block_progression_dimension = new DefaultAttribute("block-progression-dimension");
		static public DefaultAttribute content_height = new DefaultAttribute("content-height");
		static public DefaultAttribute content_width = new DefaultAttribute("content-width");
		static public DefaultAttribute height  = new DefaultAttribute("height");
		static public DefaultAttribute inline_progression_dimension = new DefaultAttribute("inline-progression-dimension");
		static public DefaultAttribute max_height = new DefaultAttribute("max-height");
		static public DefaultAttribute max_width = new DefaultAttribute("max-width");
		static public DefaultAttribute min_height = new DefaultAttribute("min-height");
		static public DefaultAttribute min_width = new DefaultAttribute("min-width");
		static public DefaultAttribute scaling = new DefaultAttribute("scaling");
		static public DefaultAttribute scaling_method = new DefaultAttribute("scaling-method");
		static public DefaultAttribute width = new DefaultAttribute("width");

		/**
		 * Holds thirteen members, from hyphenation_keep at index 0 to wrap_option at 12.
		 * hyphenation_keep and hyphenation_ladder_count share a prefix with the hyphenation group
		 * above, but they are appended here and not to COMMON_HYPHENATION_PROPERTIES. As the
		 * static block stands, each declared attribute is appended to exactly one category Vector.
		 */
		static public Vector	BLOCK_AND_LINE_RELATED_PROPERTIES= new Vector();
		static public DefaultAttribute hyphenation_keep   = new DefaultAttribute("hyphenation-keep");
		static public DefaultAttribute hyphenation_ladder_count   = new DefaultAttribute("hyphenation-ladder-count");
		static public DefaultAttribute last_line_end_indent   = new DefaultAttribute("last-line-end-indent");
		static public DefaultAttribute line_height   = new DefaultAttribute("line-height");
		static public DefaultAttribute line_height_shift_adjustment   = new DefaultAttribute("line-height-shift-adjustment");
		static public DefaultAttribute line_stacking_strategy   = new DefaultAttribute("line-stacking-strategy");
		static public DefaultAttribute linefeed_treatment   = new DefaultAttribute("linefeed-treatment");
		static public DefaultAttribute white_space_treatment   = new DefaultAttribute("white-space-treatment");
		static public DefaultAttribute text_align   = new DefaultAttribute("text-align");
		static public DefaultAttribute text_align_last   = new DefaultAttribute("text-align-last");
		static public DefaultAttribute text_indent   = new DefaultAttribute("text-indent");
		static public DefaultAttribute white_space_collapse   = new DefaultAttribute("white-space-collapse");
		static public DefaultAttribute wrap_option   = new DefaultAttribute("wrap-option");

		/**
		 * Holds eight members, from character at index 0 to word_spacing at 7. The
		 * text_decoration, text_shadow and text_transform entries are here, while text_align,
		 * text_align_last and text_indent belong to the block and line group above.
		 */
		static public Vector	CHARACTER_PROPERTIES= new Vector();
		static public DefaultAttribute character   = new DefaultAttribute("character");
		static public DefaultAttribute letter_spacing   = new DefaultAttribute("letter-spacing");
		static public DefaultAttribute suppress_at_line_break   = new DefaultAttribute("suppress-at-line-break");
		static public DefaultAttribute text_decoration   = new DefaultAttribute("text-decoration");
		static public DefaultAttribute text_shadow   = new DefaultAttribute("text-shadow");
		static public DefaultAttribute text_transform   = new DefaultAttribute("text-transform");
		static public DefaultAttribute treat_as_word_space   = new DefaultAttribute("treat-as-word-space");
		static public DefaultAttribute word_spacing   = new DefaultAttribute("word-spacing");

		/**
		 * Holds three members: color, color_profile_name and rendering_intent, at indices 0, 1 and
		 * 2.
		 */
		static public Vector	COLOR_RELATED_PROPERTIES= new Vector();
		static public DefaultAttribute color   = new DefaultAttribute("color");
		static public DefaultAttribute color_profile_name   = new DefaultAttribute("color-profile-name");
		static public DefaultAttribute rendering_intent   = new DefaultAttribute("rendering-intent");

		/**
		 * Holds three members: clear at index 0, float_attribute at 1 and intrusion_displace at 2.
		 */
		static public Vector	FLOAT_RELATED_PROPERTIES= new Vector();
		static public DefaultAttribute clear   = new DefaultAttribute("clear");
		/**
		 * float is a reserved word in Java, so this field cannot be named after its property the
		 * way the others are. It takes the suffix _attribute, while the string passed to the
		 * constructor is still float.
		 */
		static public DefaultAttribute float_attribute   = new DefaultAttribute("float");
		static public DefaultAttribute intrusion_displace   = new DefaultAttribute("intrusion-displace");

		/**
		 * Holds seven members: break_after at 0 and break_before at 1, the three keep entries at 2
		 * to 4, then orphans and widows at 5 and 6. The page_break_after, page_break_before and
		 * page_break_inside names are appended only to SHORTHAND_PROPERTIES.
		 */
		static public Vector	KEEPS_AND_BREAKS_PROPERTIES= new Vector();
		static public DefaultAttribute break_after   = new DefaultAttribute("break-after");
		static public DefaultAttribute break_before   = new DefaultAttribute("break-before");
		static public DefaultAttribute keep_together   = new DefaultAttribute("keep-together");
		static public DefaultAttribute keep_with_next   = new DefaultAttribute("keep-with-next");
		static public DefaultAttribute keep_with_previous   = new DefaultAttribute("keep-with-previous");
		static public DefaultAttribute orphans   = new DefaultAttribute("orphans");
		static public DefaultAttribute widows   = new DefaultAttribute("widows");

		/**
		 * Holds four members: clip, overflow, reference_orientation and span at indices 0 to 3.
		 */
		static public Vector	LAYOUT_RELATED_PROPERTIES= new Vector();
		static public DefaultAttribute clip   = new DefaultAttribute("clip");
		static public DefaultAttribute overflow   = new DefaultAttribute("overflow");
		static public DefaultAttribute reference_orientation   = new DefaultAttribute("reference-orientation");
		static public DefaultAttribute span   = new DefaultAttribute("span");

		/**
		 * Holds six members: the four leader entries at indices 0 to 3, followed by rule_style at
		 * 4 and rule_thickness at 5.
		 */
		static public Vector	LEADER_AND_RULE_PROPERTIES= new Vector();
		static public DefaultAttribute leader_alignment   = new DefaultAttribute("leader-alignment");
		static public DefaultAttribute leader_pattern   = new DefaultAttribute("leader-pattern");
		static public DefaultAttribute leader_pattern_width   = new DefaultAttribute("leader-pattern-width");
		static public DefaultAttribute leader_length   = new DefaultAttribute("leader-length");
		static public DefaultAttribute rule_style   = new DefaultAttribute("rule-style");
		static public DefaultAttribute rule_thickness   = new DefaultAttribute("rule-thickness");

		/**
		 * Holds fourteen members, from active_state at index 0 to target_stylesheet at 13.
		 * switch_to and case_name are legal identifiers even though switch and case alone are
		 * reserved words, so these fields need no suffix like float_attribute.
		 */
		static public Vector	DYNAMIC_EFFECTS_PROPERTIES= new Vector();
		static public DefaultAttribute active_state   = new DefaultAttribute("active-state");
		static public DefaultAttribute auto_restore   = new DefaultAttribute("auto-restore");
		static public DefaultAttribute case_name   = new DefaultAttribute("case-name");
		static public DefaultAttribute case_title   = new DefaultAttribute("case-title");
		static public DefaultAttribute destination_placement_offset   = new DefaultAttribute("destination-placement-offset");
		static public DefaultAttribute external_destination   = new DefaultAttribute("external-destination");
		static public DefaultAttribute indicate_destination   = new DefaultAttribute("indicate-destination");
		static public DefaultAttribute internal_destination   = new DefaultAttribute("internal-destination");
		static public DefaultAttribute show_destination   = new DefaultAttribute("show-destination");
		static public DefaultAttribute starting_state   = new DefaultAttribute("starting-state");
		static public DefaultAttribute switch_to   = new DefaultAttribute("switch-to");
		static public DefaultAttribute target_presentation_context   = new DefaultAttribute("target-presentation-context");
		static public DefaultAttribute target_processing_context   = new DefaultAttribute("target-processing-context");
		static public DefaultAttribute target_stylesheet   = new DefaultAttribute("target-stylesheet");

		/**
		 * Holds four members: marker_class_name at index 0, then retrieve_class_name,
		 * retrieve_position and retrieve_boundary at 1 to 3.
		 */
		static public Vector	MARKERS_PROPERTIES= new Vector();
		static public DefaultAttribute marker_class_name   = new DefaultAttribute("marker-class-name");
		static public DefaultAttribute retrieve_class_name   = new DefaultAttribute("retrieve-class-name");
		static public DefaultAttribute retrieve_position   = new DefaultAttribute("retrieve-position");
		static public DefaultAttribute retrieve_boundary   = new DefaultAttribute("retrieve-boundary");


		/**
		 * Holds four members: format, grouping_separator, grouping_size and letter_value, at
		 * indices 0 to 3.
		 */
		static public Vector	NUMBER_TO_STRING_CONVERSION_PROPERTIES= new Vector();
		static public DefaultAttribute format   = new DefaultAttribute("format");
		static public DefaultAttribute grouping_separator   = new DefaultAttribute("grouping-separator");
		static public DefaultAttribute grouping_size   = new DefaultAttribute("grouping-size");
		static public DefaultAttribute letter_value   = new DefaultAttribute("letter-value");

		/**
		 * Holds seventeen members, from blank_or_not_blank at index 0 to region_name at 16. The
		 * paired names sit side by side: master_name at 7 and master_reference at 8, and
		 * page_height, page_position and page_width at 12, 13 and 14.
		 */
		static public Vector	PAGINATION_AND_LAYOUT_PROPERTIES= new Vector();
		static public DefaultAttribute blank_or_not_blank   = new DefaultAttribute("blank-or-not-blank");
		static public DefaultAttribute column_count   = new DefaultAttribute("column-count");
		static public DefaultAttribute column_gap   = new DefaultAttribute("column-gap");
		static public DefaultAttribute extent   = new DefaultAttribute("extent");
		static public DefaultAttribute flow_name   = new DefaultAttribute("flow-name");
		static public DefaultAttribute force_page_count   = new DefaultAttribute("force-page-count");
		static public DefaultAttribute initial_page_number   = new DefaultAttribute("initial-page-number");
		static public DefaultAttribute master_name   = new DefaultAttribute("master-name");
		static public DefaultAttribute master_reference   = new DefaultAttribute("master-reference");
		static public DefaultAttribute maximum_repeats   = new DefaultAttribute("maximum-repeats");
		static public DefaultAttribute media_usage   = new DefaultAttribute("media-usage");
		static public DefaultAttribute odd_or_even   = new DefaultAttribute("odd-or-even");
		static public DefaultAttribute page_height   = new DefaultAttribute("page-height");
		static public DefaultAttribute page_position   = new DefaultAttribute("page-position");
		static public DefaultAttribute page_width   = new DefaultAttribute("page-width");
		static public DefaultAttribute precedence   = new DefaultAttribute("precedence");
		static public DefaultAttribute region_name   = new DefaultAttribute("region-name");

		/**
		 * Holds eighteen members. The four border precedence entries, border_collapse and
		 * border_separation fill indices 0 to 5 here, not in the border, padding and background
		 * group. Code that gathers every name beginning with border must therefore read this
		 * Vector, that group and SHORTHAND_PROPERTIES.
		 */
		static public Vector	TABLE_PROPERTIES= new Vector();
		static public DefaultAttribute border_after_precedence   = new DefaultAttribute("border-after-precedence");
		static public DefaultAttribute border_before_precedence   = new DefaultAttribute("border-before-precedence");
		static public DefaultAttribute border_collapse   = new DefaultAttribute("border-collapse");
		static public DefaultAttribute border_end_precedence   = new DefaultAttribute("border-end-precedence");
		static public DefaultAttribute border_separation   = new DefaultAttribute("border-separation");
		static public DefaultAttribute border_start_precedence   = new DefaultAttribute("border-start-precedence");
		static public DefaultAttribute caption_side   = new DefaultAttribute("caption-side");
		static public DefaultAttribute column_number   = new DefaultAttribute("column-number");
		static public DefaultAttribute column_width   = new DefaultAttribute("column-width");
		static public DefaultAttribute empty_cells   = new DefaultAttribute("empty-cells");
		static public DefaultAttribute ends_row   = new DefaultAttribute("ends-row");
		static public DefaultAttribute number_columns_repeated   = new DefaultAttribute("number-columns-repeated");
		static public DefaultAttribute number_columns_spanned   = new DefaultAttribute("number-columns-spanned");
		static public DefaultAttribute number_rows_spanned   = new DefaultAttribute("number-rows-spanned");
		static public DefaultAttribute starts_row   = new DefaultAttribute("starts-row");
		static public DefaultAttribute table_layout   = new DefaultAttribute("table-layout");
		static public DefaultAttribute table_omit_footer_at_break   = new DefaultAttribute("table-omit-footer-at-break");
		static public DefaultAttribute table_omit_header_at_break   = new DefaultAttribute("table-omit-header-at-break");

		/**
		 * Holds seven members, from direction at index 0 to writing_mode at 6. The two glyph
		 * orientation entries are at 1 and 2, and unicode_bidi is at 5.
		 */
		static public Vector	WRITING_MODE_RELATED_PROPERTIES= new Vector();
		static public DefaultAttribute direction   = new DefaultAttribute("direction");
		static public DefaultAttribute glyph_orientation_horizontal   = new DefaultAttribute("glyph-orientation-horizontal");
		static public DefaultAttribute glyph_orientation_vertical   = new DefaultAttribute("glyph-orientation-vertical");
		static public DefaultAttribute text_altitude   = new DefaultAttribute("text-altitude");
		static public DefaultAttribute text_depth   = new DefaultAttribute("text-depth");
		static public DefaultAttribute unicode_bidi   = new DefaultAttribute("unicode-bidi");
		static public DefaultAttribute writing_mode   = new DefaultAttribute("writing-mode");

		/**
		 * Holds nine members: content_type, id, provisional_label_separation,
		 * provisional_distance_between_starts, ref_id, score_spaces, src, visibility and z_index,
		 * at indices 0 to 8 in that order.
		 */
		static public Vector	MISCELLANEOUS_PROPERTIES= new Vector();
		static public DefaultAttribute content_type   = new DefaultAttribute("content-type");
		static public DefaultAttribute id   = new DefaultAttribute("id");
		static public DefaultAttribute provisional_label_separation   = new DefaultAttribute("provisional-label-separation");
		static public DefaultAttribute provisional_distance_between_starts   = new DefaultAttribute("provisional-distance-between-starts");
		static public DefaultAttribute ref_id   = new DefaultAttribute("ref-id");
		static public DefaultAttribute score_spaces   = new DefaultAttribute("score-spaces");
		static public DefaultAttribute src   = new DefaultAttribute("src");
		static public DefaultAttribute visibility   = new DefaultAttribute("visibility");
		static public DefaultAttribute z_index   = new DefaultAttribute("z-index");
		
		/**
		 * Holds twenty-four members, from background at index 0 to xml_lang at 23. Each shorthand
		 * is its own DefaultAttribute, separate from any longhand with a related name. For
		 * example, border_top here and border_top_color in the border group are two different
		 * objects, and nothing in this class links them.
		 */
		static public Vector	SHORTHAND_PROPERTIES= new Vector();
		static public DefaultAttribute	background   = new DefaultAttribute("background");
		static public DefaultAttribute	background_position   = new DefaultAttribute("background-position");
		static public DefaultAttribute	border   = new DefaultAttribute("border");
		static public DefaultAttribute	border_bottom   = new DefaultAttribute("border-bottom");
		static public DefaultAttribute	border_color   = new DefaultAttribute("border-color");
		static public DefaultAttribute	border_left   = new DefaultAttribute("border-left");
		static public DefaultAttribute	border_right   = new DefaultAttribute("border-right");
		static public DefaultAttribute	border_style   = new DefaultAttribute("border-style");
		static public DefaultAttribute	border_spacing   = new DefaultAttribute("border-spacing");
		static public DefaultAttribute	border_top   = new DefaultAttribute("border-top");
		static public DefaultAttribute	border_width   = new DefaultAttribute("border-width");
		static public DefaultAttribute	cue   = new DefaultAttribute("cue");
		static public DefaultAttribute	font   = new DefaultAttribute("font");
		static public DefaultAttribute	margin   = new DefaultAttribute("margin");
		static public DefaultAttribute	padding   = new DefaultAttribute("padding");
		static public DefaultAttribute	page_break_after   = new DefaultAttribute("page-break-after");
		static public DefaultAttribute	page_break_before   = new DefaultAttribute("page-break-before");
		static public DefaultAttribute	page_break_inside   = new DefaultAttribute("page-break-inside");
		static public DefaultAttribute	pause   = new DefaultAttribute("pause");
		static public DefaultAttribute	position   = new DefaultAttribute("position");
		static public DefaultAttribute	size   = new DefaultAttribute("size");
		static public DefaultAttribute	vertical_align   = new DefaultAttribute("vertical-align");
		static public DefaultAttribute	white_space   = new DefaultAttribute("white-space");
		/**
		 * This is the only property name in the class with a colon instead of hyphens. The field
		 * name leaves the colon out because Java identifiers cannot contain one.
		 */
		static public DefaultAttribute	xml_lang   = new DefaultAttribute("xml:lang");
		


		/**
		 * Runs once, when the class is initialized on first use, and after every field initializer
		 * above, because static initializers execute in textual order. Class initialization is
		 * done under the class's initialization lock, so any thread that reads a category
		 * afterwards sees it fully filled. A new attribute must be declared above this block,
		 * since naming a later-declared field here by its simple name is an illegal forward
		 * reference.
		 */
		static
		{
		/////////////////////////////
		//  COMMON ACCESSIBILITY PROPERTIES
		////////////////////////////
			COMMON_ACCESSIBILITY_PROPERTIES.addElement( source_document );
			// Within each group, appends follow the order in which the fields were declared, so an
			// attribute's index in its Vector matches its position in that group's declaration
			// list. Vector accepts repeats, so appending a field twice would raise size by one and
			// leave indexOf reporting only the first position.
			COMMON_ACCESSIBILITY_PROPERTIES.addElement( role );

		/////////////////////////////
		//  COMMON ABSOLUTE POSITION PROPERTIES
		////////////////////////////
			COMMON_ABSOLUTE_POSITION_PROPERTIES.addElement( absolute_position );
			// top through left are appended at indices 1 to 4, right after absolute_position at 0,
			// so a loop over this Vector sees the position mode before the four offsets.
			COMMON_ABSOLUTE_POSITION_PROPERTIES.addElement( top );
			COMMON_ABSOLUTE_POSITION_PROPERTIES.addElement( right );
			COMMON_ABSOLUTE_POSITION_PROPERTIES.addElement( bottom );
			COMMON_ABSOLUTE_POSITION_PROPERTIES.addElement( left );

		/////////////////////////////
		//  COMMON AURAL PROPERTIES
		////////////////////////////
			COMMON_AURAL_PROPERTIES.addElement( azimuth );
			// The cue entries come right after azimuth, at indices 1 and 2; elevation follows at
			// 3.
			COMMON_AURAL_PROPERTIES.addElement( cue_after );
			COMMON_AURAL_PROPERTIES.addElement( cue_before );
			COMMON_AURAL_PROPERTIES.addElement( elevation );
			COMMON_AURAL_PROPERTIES.addElement( pause_after );
			COMMON_AURAL_PROPERTIES.addElement( pause_before );
			COMMON_AURAL_PROPERTIES.addElement( pitch );
			COMMON_AURAL_PROPERTIES.addElement( pitch_range );
			COMMON_AURAL_PROPERTIES.addElement( play_during );
			COMMON_AURAL_PROPERTIES.addElement( richness );
			COMMON_AURAL_PROPERTIES.addElement( speak );
			COMMON_AURAL_PROPERTIES.addElement( speak_header );
			COMMON_AURAL_PROPERTIES.addElement( speak_numeral );
			COMMON_AURAL_PROPERTIES.addElement( speak_punctuation );
			COMMON_AURAL_PROPERTIES.addElement( speech_rate );
			COMMON_AURAL_PROPERTIES.addElement( stress );
			COMMON_AURAL_PROPERTIES.addElement( voice_family );
			COMMON_AURAL_PROPERTIES.addElement( volume );
			

		/////////////////////////////
		//  COMMON BORDER PADDING AND BACKGROUND PROPERTIES
		////////////////////////////
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( background_attachment );
			// The background entries fill indices 0 to 5 before the first border triple begins at
			// 6 with border_before_color.
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( background_color );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( background_image );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( background_repeat );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( background_position_horizontal );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( background_position_vertical );
			// Each side adds color, style and width in that fixed order, so within any triple the
			// style sits one index after its color and the width two after.
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_before_color );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_before_style );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_before_width );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_after_color );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_after_style );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_after_width );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_start_color );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_start_style );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_start_width );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_end_color );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_end_style );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_end_width );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_top_color );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_top_style );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_top_width );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_bottom_color );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_bottom_style );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_bottom_width );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_left_color );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_left_style );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_left_width );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_right_color );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_right_style );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( border_right_width );
			// padding_before lands at index 30, after the 6 background entries and the 24 border
			// entries. The padding run then ends with padding_right at 37.
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( padding_before );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( padding_after );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( padding_start );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( padding_end );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( padding_top );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( padding_bottom );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( padding_left );
			COMMON_BORDER_PADDING_AND_BACKGROUND_PROPERTIES.addElement( padding_right );
		

		/////////////////////////////
		//  COMMON FONT PROPERTIES
		////////////////////////////
			COMMON_FONT_PROPERTIES.addElement( font_family );
			// font_selection_strategy goes in at index 1, between font_family and font_size.
			COMMON_FONT_PROPERTIES.addElement( font_selection_strategy );
			COMMON_FONT_PROPERTIES.addElement( font_size );
			COMMON_FONT_PROPERTIES.addElement( font_stretch );
			COMMON_FONT_PROPERTIES.addElement( font_size_adjust );
			COMMON_FONT_PROPERTIES.addElement( font_style );
			COMMON_FONT_PROPERTIES.addElement( font_variant );
			COMMON_FONT_PROPERTIES.addElement( font_weight );
			
		/////////////////////////////
		//  COMMON HYPHENATION PROPERTIES
		////////////////////////////
			COMMON_HYPHENATION_PROPERTIES.addElement( country );
			// language is appended at index 1, between country and script, matching the
			// declaration list.
			COMMON_HYPHENATION_PROPERTIES.addElement( language );
			COMMON_HYPHENATION_PROPERTIES.addElement( script );
			COMMON_HYPHENATION_PROPERTIES.addElement( hyphenate );
			COMMON_HYPHENATION_PROPERTIES.addElement( hyphenation_character );
			COMMON_HYPHENATION_PROPERTIES.addElement( hyphenation_push_character_count );
			COMMON_HYPHENATION_PROPERTIES.addElement( hyphenation_remain_character_count );
			
		/////////////////////////////
		//  COMMON MARGIN BLOCK PROPERTIES
		////////////////////////////
			COMMON_MARGIN_BLOCK_PROPERTIES.addElement( margin_top );
			// The four margins take indices 0 to 3 before any space or indent entry is appended.
			COMMON_MARGIN_BLOCK_PROPERTIES.addElement( margin_bottom );
			COMMON_MARGIN_BLOCK_PROPERTIES.addElement( margin_left );
			COMMON_MARGIN_BLOCK_PROPERTIES.addElement( margin_right );
			COMMON_MARGIN_BLOCK_PROPERTIES.addElement( space_before );
			COMMON_MARGIN_BLOCK_PROPERTIES.addElement( space_after );
			COMMON_MARGIN_BLOCK_PROPERTIES.addElement( start_indent );
			COMMON_MARGIN_BLOCK_PROPERTIES.addElement( end_indent );

		/////////////////////////////
		//  COMMON MARGIN INLINE PROPERTIES
		////////////////////////////
			COMMON_MARGIN_INLINE_PROPERTIES.addElement( space_end );
			// space_start is appended second, after space_end, so space_start is the Vector's last
			// element.
			COMMON_MARGIN_INLINE_PROPERTIES.addElement( space_start );

		/////////////////////////////
		//  COMMON RELATIVE POSITION PROPERTIES
		////////////////////////////
			COMMON_RELATIVE_POSITION_PROPERTIES.addElement( relative_position );

		/////////////////////////////
		//  AREA ALIGNMENT PROPERTIES
		////////////////////////////
			AREA_ALIGNMENT_PROPERTIES.addElement( alignment_adjust );
			// alignment_baseline is at index 1, between alignment_adjust and baseline_shift.
			AREA_ALIGNMENT_PROPERTIES.addElement( alignment_baseline );
			AREA_ALIGNMENT_PROPERTIES.addElement( baseline_shift );
			AREA_ALIGNMENT_PROPERTIES.addElement( display_align );
			AREA_ALIGNMENT_PROPERTIES.addElement( dominant_baseline );
			AREA_ALIGNMENT_PROPERTIES.addElement( relative_align );

		/////////////////////////////
		//  AREA DIMENSION PROPERTIES
		////////////////////////////
			AREA_DIMENSION_PROPERTIES.addElement( block_progression_dimension );
			// The content dimension pair takes indices 1 and 2, ahead of height at 3.
			AREA_DIMENSION_PROPERTIES.addElement( content_height );
			AREA_DIMENSION_PROPERTIES.addElement( content_width );
			AREA_DIMENSION_PROPERTIES.addElement( height );
			AREA_DIMENSION_PROPERTIES.addElement( inline_progression_dimension );
			AREA_DIMENSION_PROPERTIES.addElement( max_height );
			AREA_DIMENSION_PROPERTIES.addElement( max_width );
			AREA_DIMENSION_PROPERTIES.addElement( min_height );
			AREA_DIMENSION_PROPERTIES.addElement( min_width );
			AREA_DIMENSION_PROPERTIES.addElement( scaling );
			AREA_DIMENSION_PROPERTIES.addElement( scaling_method );
			AREA_DIMENSION_PROPERTIES.addElement( width );

		/////////////////////////////
		//  BLOCK AND LINE RELATED PROPERTIES
		////////////////////////////
			BLOCK_AND_LINE_RELATED_PROPERTIES.addElement(hyphenation_keep);
			// Everything from here through wrap_option goes into this one Vector, with
			// white_space_collapse at 11 and wrap_option last at 12.
			BLOCK_AND_LINE_RELATED_PROPERTIES.addElement(hyphenation_ladder_count);
			BLOCK_AND_LINE_RELATED_PROPERTIES.addElement(last_line_end_indent);
			BLOCK_AND_LINE_RELATED_PROPERTIES.addElement(line_height);
			BLOCK_AND_LINE_RELATED_PROPERTIES.addElement(line_height_shift_adjustment);
			BLOCK_AND_LINE_RELATED_PROPERTIES.addElement(line_stacking_strategy);
			BLOCK_AND_LINE_RELATED_PROPERTIES.addElement(linefeed_treatment);
			BLOCK_AND_LINE_RELATED_PROPERTIES.addElement(white_space_treatment);
			BLOCK_AND_LINE_RELATED_PROPERTIES.addElement(text_align);
			BLOCK_AND_LINE_RELATED_PROPERTIES.addElement(text_align_last);
			BLOCK_AND_LINE_RELATED_PROPERTIES.addElement(text_indent);
			BLOCK_AND_LINE_RELATED_PROPERTIES.addElement(white_space_collapse);
			BLOCK_AND_LINE_RELATED_PROPERTIES.addElement(wrap_option);
		/////////////////////////////
		//  CHARACTER PROPERTIES
		////////////////////////////
			CHARACTER_PROPERTIES.addElement(character);
			// letter_spacing is at index 1; word_spacing, appended last in this group, ends up at
			// 7.
			CHARACTER_PROPERTIES.addElement(letter_spacing);
			CHARACTER_PROPERTIES.addElement(suppress_at_line_break);
			CHARACTER_PROPERTIES.addElement(text_decoration);
			CHARACTER_PROPERTIES.addElement(text_shadow);
			CHARACTER_PROPERTIES.addElement(text_transform);
			CHARACTER_PROPERTIES.addElement(treat_as_word_space);
			CHARACTER_PROPERTIES.addElement(word_spacing);

		/////////////////////////////
		//  COLOR RELATED PROPERTIES
		////////////////////////////
			COLOR_RELATED_PROPERTIES.addElement(color);
			// color_profile_name is at index 1, between color and rendering_intent.
			COLOR_RELATED_PROPERTIES.addElement(color_profile_name);
			COLOR_RELATED_PROPERTIES.addElement(rendering_intent);

		/////////////////////////////
		//  FLOAT RELATED PROPERTIES
		////////////////////////////
			FLOAT_RELATED_PROPERTIES.addElement(clear);
			// float_attribute is appended by its field name, and the element stored is the object
			// whose string is float.
			FLOAT_RELATED_PROPERTIES.addElement(float_attribute);
			FLOAT_RELATED_PROPERTIES.addElement(intrusion_displace);

		/////////////////////////////
		//  KEEPS AND BREAKS PROPERTIES
		////////////////////////////
			KEEPS_AND_BREAKS_PROPERTIES.addElement(break_after);
			// break_before follows break_after, so the two break entries occupy indices 0 and 1.
			KEEPS_AND_BREAKS_PROPERTIES.addElement(break_before);
			KEEPS_AND_BREAKS_PROPERTIES.addElement(keep_together);
			KEEPS_AND_BREAKS_PROPERTIES.addElement(keep_with_next);
			KEEPS_AND_BREAKS_PROPERTIES.addElement(keep_with_previous);
			KEEPS_AND_BREAKS_PROPERTIES.addElement(orphans);
			KEEPS_AND_BREAKS_PROPERTIES.addElement(widows);

		/////////////////////////////
		//  LAYOUT RELATED PROPERTIES
		////////////////////////////
			LAYOUT_RELATED_PROPERTIES.addElement(clip);
			// overflow is at index 1, after clip.
			LAYOUT_RELATED_PROPERTIES.addElement(overflow);
			LAYOUT_RELATED_PROPERTIES.addElement(reference_orientation);
			LAYOUT_RELATED_PROPERTIES.addElement(span);
		/////////////////////////////
		//  LEADER AND RULE PROPERTIES
		////////////////////////////
			LEADER_AND_RULE_PROPERTIES.addElement(leader_alignment);
			// leader_pattern at 1 and leader_pattern_width at 2 are kept next to each other.
			LEADER_AND_RULE_PROPERTIES.addElement(leader_pattern);
			LEADER_AND_RULE_PROPERTIES.addElement(leader_pattern_width);
			LEADER_AND_RULE_PROPERTIES.addElement(leader_length);
			LEADER_AND_RULE_PROPERTIES.addElement(rule_style);
			LEADER_AND_RULE_PROPERTIES.addElement(rule_thickness);
		/////////////////////////////
		//  DYNAMIC EFFECTS PROPERTIES
		////////////////////////////
			DYNAMIC_EFFECTS_PROPERTIES.addElement(active_state);
			// After these fourteen appends, DYNAMIC_EFFECTS_PROPERTIES has size 14.
			DYNAMIC_EFFECTS_PROPERTIES.addElement(auto_restore);
			DYNAMIC_EFFECTS_PROPERTIES.addElement(case_name);
			DYNAMIC_EFFECTS_PROPERTIES.addElement(case_title);
			DYNAMIC_EFFECTS_PROPERTIES.addElement(destination_placement_offset);
			DYNAMIC_EFFECTS_PROPERTIES.addElement(external_destination);
			DYNAMIC_EFFECTS_PROPERTIES.addElement(indicate_destination);
			DYNAMIC_EFFECTS_PROPERTIES.addElement(internal_destination);
			DYNAMIC_EFFECTS_PROPERTIES.addElement(show_destination);
			DYNAMIC_EFFECTS_PROPERTIES.addElement(starting_state);
			DYNAMIC_EFFECTS_PROPERTIES.addElement(switch_to);
			DYNAMIC_EFFECTS_PROPERTIES.addElement(target_presentation_context);
			DYNAMIC_EFFECTS_PROPERTIES.addElement(target_processing_context);
			DYNAMIC_EFFECTS_PROPERTIES.addElement(target_stylesheet);			
		/////////////////////////////
		//  MARKERS PROPERTIES
		////////////////////////////
			MARKERS_PROPERTIES.addElement(marker_class_name);
			// The three retrieve entries follow marker_class_name in the order class name,
			// position, boundary.
			MARKERS_PROPERTIES.addElement(retrieve_class_name);
			MARKERS_PROPERTIES.addElement(retrieve_position);
			MARKERS_PROPERTIES.addElement(retrieve_boundary);

		/////////////////////////////
		//  NUMBER TO STRING CONVERSION PROPERTIES
		////////////////////////////
			NUMBER_TO_STRING_CONVERSION_PROPERTIES.addElement(format);
			// The two grouping entries sit at indices 1 and 2, between format and letter_value.
			NUMBER_TO_STRING_CONVERSION_PROPERTIES.addElement(grouping_separator);
			NUMBER_TO_STRING_CONVERSION_PROPERTIES.addElement(grouping_size);
			NUMBER_TO_STRING_CONVERSION_PROPERTIES.addElement(letter_value);
		/////////////////////////////
		//  PAGINATION AND LAYOUT PROPERTIES
		////////////////////////////
			PAGINATION_AND_LAYOUT_PROPERTIES.addElement(blank_or_not_blank);
			// column_count and column_gap go in next to each other at indices 1 and 2.
			PAGINATION_AND_LAYOUT_PROPERTIES.addElement(column_count);
			PAGINATION_AND_LAYOUT_PROPERTIES.addElement(column_gap);
			PAGINATION_AND_LAYOUT_PROPERTIES.addElement(extent);
			PAGINATION_AND_LAYOUT_PROPERTIES.addElement(flow_name);
			PAGINATION_AND_LAYOUT_PROPERTIES.addElement(force_page_count);
			PAGINATION_AND_LAYOUT_PROPERTIES.addElement(initial_page_number);
			PAGINATION_AND_LAYOUT_PROPERTIES.addElement(master_name);
			PAGINATION_AND_LAYOUT_PROPERTIES.addElement(master_reference);
			PAGINATION_AND_LAYOUT_PROPERTIES.addElement(maximum_repeats);
			PAGINATION_AND_LAYOUT_PROPERTIES.addElement(media_usage);
			PAGINATION_AND_LAYOUT_PROPERTIES.addElement(odd_or_even);
			PAGINATION_AND_LAYOUT_PROPERTIES.addElement(page_height);
			PAGINATION_AND_LAYOUT_PROPERTIES.addElement(page_position);
			PAGINATION_AND_LAYOUT_PROPERTIES.addElement(page_width);
			PAGINATION_AND_LAYOUT_PROPERTIES.addElement(precedence);
			PAGINATION_AND_LAYOUT_PROPERTIES.addElement(region_name);
		/////////////////////////////
		//  TABLE PROPERTIES
		////////////////////////////
			TABLE_PROPERTIES.addElement(border_after_precedence);
			// The precedence entries are not all adjacent: border_collapse at 2 and
			// border_separation at 4 fall between them, following the declarations.
			TABLE_PROPERTIES.addElement(border_before_precedence);
			TABLE_PROPERTIES.addElement(border_collapse);
			TABLE_PROPERTIES.addElement(border_end_precedence);
			TABLE_PROPERTIES.addElement(border_separation);
			TABLE_PROPERTIES.addElement(border_start_precedence);
			TABLE_PROPERTIES.addElement(caption_side);
			TABLE_PROPERTIES.addElement(column_number);
			TABLE_PROPERTIES.addElement(column_width);
			TABLE_PROPERTIES.addElement(empty_cells);
			TABLE_PROPERTIES.addElement(ends_row);
			TABLE_PROPERTIES.addElement(number_columns_repeated);
			TABLE_PROPERTIES.addElement(number_columns_spanned);
			TABLE_PROPERTIES.addElement(number_rows_spanned);
			TABLE_PROPERTIES.addElement(starts_row);
			TABLE_PROPERTIES.addElement(table_layout);
			TABLE_PROPERTIES.addElement(table_omit_footer_at_break);
			TABLE_PROPERTIES.addElement(table_omit_header_at_break);
		/////////////////////////////
		//  WRITING MODE RELATED PROPERTIES
		////////////////////////////
			WRITING_MODE_RELATED_PROPERTIES.addElement(direction);
			// The two glyph orientation entries are appended together at indices 1 and 2.
			WRITING_MODE_RELATED_PROPERTIES.addElement(glyph_orientation_horizontal);
			WRITING_MODE_RELATED_PROPERTIES.addElement(glyph_orientation_vertical);
			WRITING_MODE_RELATED_PROPERTIES.addElement(text_altitude);
			WRITING_MODE_RELATED_PROPERTIES.addElement(text_depth);
			WRITING_MODE_RELATED_PROPERTIES.addElement(unicode_bidi);
			WRITING_MODE_RELATED_PROPERTIES.addElement(writing_mode);
		/////////////////////////////
		//  MISCELLANEOUS PROPERTIES
		////////////////////////////
			MISCELLANEOUS_PROPERTIES.addElement(content_type);
			// id goes in at index 1 and ref_id at index 4, so the two are not adjacent here.
			MISCELLANEOUS_PROPERTIES.addElement(id);
			MISCELLANEOUS_PROPERTIES.addElement(provisional_label_separation);
			MISCELLANEOUS_PROPERTIES.addElement(provisional_distance_between_starts);
			MISCELLANEOUS_PROPERTIES.addElement(ref_id);
			MISCELLANEOUS_PROPERTIES.addElement(score_spaces);
			MISCELLANEOUS_PROPERTIES.addElement(src);
			MISCELLANEOUS_PROPERTIES.addElement(visibility);
			MISCELLANEOUS_PROPERTIES.addElement(z_index);
		/////////////////////////////
		//  SHORTHAND PROPERTIES
		////////////////////////////
			SHORTHAND_PROPERTIES.addElement(background);
			// background_position follows background at index 1, and border begins the border
			// shorthands at index 2.
			SHORTHAND_PROPERTIES.addElement(background_position);
			SHORTHAND_PROPERTIES.addElement(border);
			SHORTHAND_PROPERTIES.addElement(border_bottom);
			SHORTHAND_PROPERTIES.addElement(border_color);
			SHORTHAND_PROPERTIES.addElement(border_left);
			SHORTHAND_PROPERTIES.addElement(border_right);
			SHORTHAND_PROPERTIES.addElement(border_style);
			SHORTHAND_PROPERTIES.addElement(border_spacing);
			SHORTHAND_PROPERTIES.addElement(border_top);
			SHORTHAND_PROPERTIES.addElement(border_width);
			SHORTHAND_PROPERTIES.addElement(cue);
			SHORTHAND_PROPERTIES.addElement(font);
			SHORTHAND_PROPERTIES.addElement(margin);
			SHORTHAND_PROPERTIES.addElement(padding);
			SHORTHAND_PROPERTIES.addElement(page_break_after);
			SHORTHAND_PROPERTIES.addElement(page_break_before);
			SHORTHAND_PROPERTIES.addElement(page_break_inside);
			SHORTHAND_PROPERTIES.addElement(pause);
			SHORTHAND_PROPERTIES.addElement(position);
			SHORTHAND_PROPERTIES.addElement(size);
			SHORTHAND_PROPERTIES.addElement(vertical_align);
			SHORTHAND_PROPERTIES.addElement(white_space);
			// xml_lang is appended last, so it is the final element; SHORTHAND_PROPERTIES reaches
			// size 24 only after this line runs.
			SHORTHAND_PROPERTIES.addElement(xml_lang);

		}
}
