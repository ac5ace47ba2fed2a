# Grendel's mother: throws light balls, teleports between her points, blows a wind.
MAP = dict(w=40, h=14, areas=[(0, 0, 12, 39, 13)])

LEVEL = dict(
    title="The mother's lair", map=MAP,
    actors=[
        (0, (0x68, 0, 96, 287), []),                      # 0 hero
        (32, (0x22, 0, 360, 250), []),                    # 1 left attack point
        (32, (0x22, 0, 380, 250), []),                    # 2 right attack point
        (32, (0x22, 0, 370, 240), []),                    # 3 flee point
        (51, (0x29, 0, 370, 260), [2, 0, 1, 2, 60, 3]),   # 4 mother: type 2 boss, -, points, hp, flee
        (14, (0x20, 4, 920, 287), []),                    # 5 level end
        (40, (0x48, 6, 800, 287, -48, -24, 48, 0), [1]),  # 6 sea platform, calm (6): her wind rocks it (7)
    ],
    texts=["Grendel's mother guards the lair.", 'Strike her light balls back at her.'])
